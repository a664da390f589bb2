package cn.elreza.gamepad.stat;

/**
 * 
 * <pre>
 * 事件	接收参数
 *  	gp_name	手柄名
 *  	gp_desc	手柄描述
 *  	gp_pid	手柄PID
 *  	gp_vid	手柄VID
 *  
 * 添加手柄	gpAdd
 * 手柄在线	gpActive
 * 手柄按键映射	gpReMap
 * 手柄第一次定位失败并需要进行位置选择	gpMapLocT
 * 手柄进入位置选择界面	gpMapLocSP
 * 设置手柄按键映射成功	gpMapSucc
 * 设置手柄按键映射失败	gpMapFail
 * 手柄抓取数据超时	gpMapNet
 * 使用过SDK在线	sdkActive
 * </pre>
 */
public interface StatEvents extends StatSender {

    /**
     * Each method takes name, description, PID and VID in that order. StatReporter reads args[0]
     * to args[3].
     */
    void recordGpAdd(String... args);

    void recordGpActive(String... args);

    void recordGpMapLocT(String... args);

    void recordGpMapLocSP(String... args);

    void recordSdkActive(String... args);

    void recordGpReMap(String... args);

    void recordGpMapSucc(String... args);

    void recordGpMapFail(String... args);

    void recordGpMapNet(String... args);

}

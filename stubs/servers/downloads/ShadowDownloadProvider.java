/*
 * Stand-in for Android's download provider under Robolectric. Robolectric's ShadowDownloadManager
 * keeps the enqueued requests; this shadow answers query() as the provider does (sizes readable
 * with getInt and getLong, total -1 until it is known), and progress/complete let a run play the
 * download: complete marks it successful and sends ACTION_DOWNLOAD_COMPLETE.
 * Use it with @Config(shadows = ShadowDownloadProvider.class).
 */
package downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class ShadowDownloadProvider extends ShadowDownloadManager {
	private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
			DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI};

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		Cursor requests = super.query(query);
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		while (requests.moveToNext()) {
			long total = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			cursor.addRow(new Object[] {requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID)),
					requests.getInt(requests.getColumnIndex(DownloadManager.COLUMN_STATUS)), total > 0 ? total : -1,
					requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
					requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)),
					requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))});
		}
		requests.close();
		return cursor;
	}

	private static ShadowRequest request(Context context, long id) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id));
	}

	// the download of id has bytes of total
	public static void progress(Context context, long id, long bytes, long total) {
		ShadowRequest request = request(context, id);
		request.setTotalSize(total);
		request.setBytesSoFar(bytes);
		request.setStatus(DownloadManager.STATUS_RUNNING);
	}

	// the download of id is complete: successful, all bytes, and the broadcast
	public static void complete(Context context, long id) {
		ShadowRequest request = request(context, id);
		request.setBytesSoFar(request.getTotalSize());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}

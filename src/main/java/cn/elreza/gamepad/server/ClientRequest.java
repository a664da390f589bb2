/*
 * Holds one client's connect request as read from a connect message; identity is the socket
 * address alone, so requests from the same address are equal and hash alike whatever their name,
 * pid or version.
 */
package cn.elreza.gamepad.server;

import java.io.Serializable;
import java.net.SocketAddress;

public class ClientRequest implements Serializable {
    public SocketAddress address;
    public String name;
    public String pid;
    public String clientVersion;
    public int playerId = -1;
    long createdAt = System.currentTimeMillis();

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o == null || !(o instanceof ClientRequest)) {
            // For any other type this falls to Object identity, which is false here since the
            // same-object case returned above.
            return super.equals(o);
        } else {
            final ClientRequest another = (ClientRequest) o;
            return address != null ? address.equals(another.address) : another.address == null;
        }
    }
}

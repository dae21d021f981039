/*
 * Marker interface that makes description types Serializable and adds no methods.
 */
package ctd.net.rpc.desc;

import java.io.Serializable;

public interface Description extends Serializable {
}

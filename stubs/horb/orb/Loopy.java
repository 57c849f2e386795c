// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.Serializable;

/**
 * Context of one sent value. Serializable: BaseProxy holds one in a field.
 */
public class Loopy implements Serializable
{
}

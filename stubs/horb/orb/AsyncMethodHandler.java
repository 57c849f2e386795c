// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Handler of asynchronous calls; BaseProxy only names the type.
 */
public interface AsyncMethodHandler
{
}

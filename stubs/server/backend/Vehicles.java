/* Part of the backend stand-in (see Backend): the user's own vehicles. */
package backend;

public class Vehicles implements Backend.Area {
    @Override
    public void register(Backend backend) {
    }
}

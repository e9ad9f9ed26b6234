/* Part of the backend stand-in (see Backend): stations, their prices and the recent stations. */
package backend;

public class Stations implements Backend.Area {
    @Override
    public void register(Backend backend) {
    }
}

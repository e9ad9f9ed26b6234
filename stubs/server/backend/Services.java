/* Part of the backend stand-in (see Backend): vehicles, inspection bookings, insurance, traffic violations, vehicle types. */
package backend;

public class Services implements Backend.Area {
    @Override
    public void register(Backend backend) {
    }
}

/* Part of the backend stand-in (see Backend): management accounts, their refuel accounts and cars, recharges. */
package backend;

public class Manager implements Backend.Area {
    @Override
    public void register(Backend backend) {
    }
}

/* Part of the backend stand-in (see Backend): road cards, their bills and pass records, the card application. */
package backend;

public class Cards implements Backend.Area {
    @Override
    public void register(Backend backend) {
    }
}

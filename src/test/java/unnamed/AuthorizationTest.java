/*
 * Starts the server and the MIDlet from the JAD that asks for authorization, then checks the auth
 * request, the failure texts on the main menu, the two remaining menu entries, and the URL the
 * shop command hands to the phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** With Authorize: true the licence stand-in refuses, and the app offers only Exit and the shop. */
public class AuthorizationTest {
    @Test
    public void refusedAuthorizationShowsTheFailureAndTheShop() throws Exception {
        Phone.startServer();
        Phone.start("target/twc-authorize.jad");
        // The page class alone is not enough: the test also waits until authDetailItem is set
        // before reading the failure texts.
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen && Fields.get(Application.currentPage, "authDetailItem") != null);
        MainMenuScreen page = (MainMenuScreen) Application.currentPage;
        // The regex keeps only the oid parameter of the logged request line, so a line such as
        // "POST localhost/auth {oid=emulator, x=1}" becomes "oid=emulator".
        assertEquals("oid=emulator", Phone.request("localhost/auth").replaceAll(".*(oid=[a-z]*).*", "$1"));
        assertEquals("Authorization Failure", Fields.get(Fields.get(page, "authFailureItem"), "text"));
        assertEquals("This device is not subscribed.", Fields.get(Fields.get(page, "authDetailItem"), "text"));
        assertArrayEquals(new String[] {"Exit", "Download Shop"}, (Object[]) Fields.get(Fields.get(page, "activeMenu"), "items"));
        // The soft-key command is labelled Mall, not Download Shop; its effect is read back
        // through platformRequest.
        Phone.command("Mall");
        assertEquals("http://localhost/shop", Phone.platformRequest());
    }
}

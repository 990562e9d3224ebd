/*
 * Starts the MIDlet with no saved favourites and checks that its first page is the location
 * search, on a 240-pixel-wide canvas, offering the three search methods.
 */
package TWC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.LocationScreen;
import unnamed.NumberedList;

public class StartTest {
    @Test
    public void withoutFavouritesTheLocationSearchOpens() throws Exception {
        Phone.start();
        LocationScreen page = Phone.waitForPage(LocationScreen.class);
        // waitForPage only checks the class and the lock, so isFinished is awaited separately
        // before the list fields are read.
        Phone.waitFor(() -> page.isFinished());
        assertEquals(240, Application.canvas.getWidth());
        NumberedList list = (NumberedList) Fields.get(page, "choiceList");
        assertEquals("Search by:", Fields.get(list, "label"));
        assertArrayEquals(new String[] {"ZIP Code", "City Name", "Airport Code"}, (Object[]) Fields.get(list, "items"));
    }
}

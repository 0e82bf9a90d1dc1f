/*
 * Checks that DrawerHelper.setMenuItems gives exactly six drawer items, in this order and with
 * these titles, each with an icon.
 */
package ru.garletia.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.garletia.AppTestRunner;
import ru.garletia.model.MenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppTestRunner.class)
public class DrawerHelperTest {
    @Test
    public void sixItemsWithIcons() {
        List<MenuItem> items = DrawerHelper.setMenuItems(RuntimeEnvironment.getApplication());
        String[] titles = {"Список групп", "Успеваемость", "Новости", "Карта корпусов", "Оценить приложение", "О программе"};
        // The size is checked first, so the loop neither runs past the list nor misses extra
        // items.
        assertEquals(titles.length, items.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], items.get(i).getTitle());
            assertNotNull(items.get(i).getIcon());
        }
    }
}

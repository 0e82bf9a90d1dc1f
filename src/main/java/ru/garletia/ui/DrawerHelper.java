/*
 * Builds the navigation drawer's six entries in a fixed order. Each entry pairs a literal label
 * with a drawable looked up by resource name in the app's own package. Every call returns a new
 * list with new Drawable lookups.
 */
package ru.garletia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.model.MenuItem;

public class DrawerHelper {
    /**
     *Задаёт список пунктов меню
     * @param context - передаём контекст, для того чтобы получить доступ к ресурсам
     *
     */
    public static List<MenuItem> setMenuItems(Context context) {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        Drawable img;

        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException. Each name used below must therefore exist among the
        // package's drawables.
        img = res.getDrawable(res.getIdentifier("ic_left_groups_up", "drawable", packageName));
        menuItems.add(new MenuItem("Список групп", img));

        img = res.getDrawable(res.getIdentifier("ic_left_friends_up", "drawable", packageName));
        menuItems.add(new MenuItem("Успеваемость", img));

        img = res.getDrawable(res.getIdentifier("ic_left_news_up", "drawable", packageName));
        menuItems.add(new MenuItem("Новости", img));

        img = res.getDrawable(res.getIdentifier("ic_left_exit_up", "drawable", packageName));
        menuItems.add(new MenuItem("Карта корпусов", img));

        img = res.getDrawable(res.getIdentifier("ic_left_fave_up", "drawable", packageName));
        menuItems.add(new MenuItem("Оценить приложение", img));

        img = res.getDrawable(res.getIdentifier("ic_menu_info_details", "drawable", packageName));
        menuItems.add(new MenuItem("О программе", img));

        return menuItems;
    }
}

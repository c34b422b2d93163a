/*
 * Robolectric tests that check the generated resource class against the packaged resources. They
 * confirm that each constant resolves to its own qualified name, that the layouts together hold
 * exactly the declared view ids apart from a few excluded ones, that two menus inflate with their
 * items in order, and that the binding attributes read back through their styleable. The layout
 * and menu checks use the helpers at the end: inflate builds a detached view tree, collectIds
 * walks it, and assertMenu inflates into a throwaway popup.
 */
package com.vellavo.pricemarkets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 34)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyConstantNamesItsResource() throws Exception {
        // getClasses yields the nested resource kinds such as string, id and layout. Styleable is
        // skipped because its fields are int arrays and attribute indices rather than resource
        // ids.
        for (Class<?> type : R.class.getClasses()) {
            String kind = type.getSimpleName();
            if (kind.equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                // Style names with dots appear with underscores in the field name, so they are
                // turned back: a field Theme_Main is expected as style/Theme.Main.
                String name = kind.equals("style") ? field.getName().replace('_', '.') : field.getName();
                assertEquals("com.vellavo.pricemarkets:" + kind + "/" + name,
                        context.getResources().getResourceName(field.getInt(null)));
            }
        }
    }

    @Test
    public void layoutsInflateHoldingEveryViewId() throws Exception {
        Set<Integer> expected = new TreeSet<>();
        for (Field field : R.id.class.getFields()) {
            // These ids are left out of the expected set, so no layout may hold them for the
            // equality check to pass; menu ids are checked in menusInflateWithTheirItems instead.
            if (!field.getName().equals("MvxBindingTagUnique") && !field.getName().startsWith("menu")) {
                expected.add(field.getInt(null));
            }
        }
        // Ids from all layouts are pooled, so an id used in several layouts counts once. The check
        // then requires every expected id to appear in some layout and no layout to hold any other
        // id.
        Set<Integer> found = new TreeSet<>();
        for (Field field : R.layout.class.getFields()) {
            collectIds(inflate(field.getInt(null)), found);
        }
        assertEquals(expected, found);

        View login = inflate(R.layout.loginview);
        assertTrue(login.findViewById(R.id.loginUsername) instanceof TextView);
        assertTrue(login.findViewById(R.id.loginPassword) instanceof TextView);
        assertTrue(login.findViewById(R.id.loginButton) instanceof Button);

        View orderTicket = inflate(R.layout.orderbookingrequestview);
        // These ids are looked up inside their containers, so each must sit within that
        // container's subtree.
        assertTrue(orderTicket.findViewById(R.id.accountResources).findViewById(R.id.CashBalance) instanceof TextView);
        assertTrue(orderTicket.findViewById(R.id.marketBuySell).findViewById(R.id.buyButton) instanceof Button);
    }

    @Test
    public void menusInflateWithTheirItems() {
        assertMenu(R.menu.mainmenu,
                new int[] {R.id.menuHome, R.id.menuMarkets, R.id.menuWatchlists, R.id.menuPositions, R.id.menuOrders},
                new int[] {R.string.Main_Home, R.string.Main_Markets, R.string.Main_Watchlists,
                        R.string.Main_Positions, R.string.Main_Orders});
        assertMenu(R.menu.tradingmenu, new int[] {R.id.menuMarketInfo}, new int[] {R.string.Main_MarketInfo});
    }

    @Test
    public void bindingAttributesReadThroughStyleable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.MvxBind, "Text Price")
                .addAttribute(R.attr.MvxLang, "Text MarketList_Bid")
                .build();
        // The TypedArray stores the values at the MvxBinding indices and is recycled once read.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MvxBinding);
        assertEquals("Text Price", values.getString(R.styleable.MvxBinding_MvxBind));
        assertEquals("Text MarketList_Bid", values.getString(R.styleable.MvxBinding_MvxLang));
        values.recycle();
    }

    private View inflate(int layout) {
        // A null parent means the root gets no layout params; the tree is only searched and
        // walked.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    private void assertMenu(int menu, int[] ids, int[] titles) {
        // A PopupMenu on a new anchor view provides a MenuInflater and an empty Menu without an
        // activity.
        PopupMenu popup = new PopupMenu(context, new View(context));
        popup.getMenuInflater().inflate(menu, popup.getMenu());
        Menu items = popup.getMenu();
        // The count check comes first so an extra or missing item fails clearly; ids[i] and
        // titles[i] are paired by position.
        assertEquals(ids.length, items.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], items.getItem(i).getItemId());
            assertEquals(context.getString(titles[i]), items.getItem(i).getTitle().toString());
        }
    }

    private static void collectIds(View view, Set<Integer> ids) {
        // Views without an id report NO_ID and are skipped, while the recursion still descends
        // into every child of each ViewGroup.
        if (view.getId() != View.NO_ID) {
            ids.add(view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), ids);
            }
        }
    }
}

/*
 * Shows the favorites saved on the device for the address currently chosen in the Main activity.
 * It loads the full stored list through Tools.loadObj and narrows it with checkFav. A tap opens
 * InsideCategory for that product's category after clearing the back stack. A long press deletes
 * the product from both the stored set and the shown list. checkFav replaces favArray with the
 * filtered list and also keeps it in tempFav, so after each call both fields refer to the same
 * list, which the long-press handler relies on.
 */
package fragments;

import activities.Main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import list.adapters.FavoriteAdapter;

import objects.FavoriteItem;

import utilities.Tools;

public class Favorites extends Fragment {

    private LinkedList<FavoriteItem> favArray = new LinkedList<>();
    private FavoriteAdapter myAdapter;
    private TextView empty;
    private Context context;
    private ListView favoritesList;
    private Bundle data = new Bundle();
    private Fragment insCategory;
    LinkedList<FavoriteItem> tempFav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View FavoritesView = inflater.inflate(R.layout.fragment_favorites,
                container, false);
        context = FavoritesView.getContext();
        favoritesList = (ListView) FavoritesView.findViewById(R.id.favoritesList);
        empty = (TextView) FavoritesView.findViewById(R.id.favorites_empty);

        try {
            favArray.clear();
            // Replaces the field with the whole stored favorites set, covering every address; any
            // exception here is only logged.
            favArray = (LinkedList<FavoriteItem>) Tools.loadObj(context, "favorites");
            if (favArray.size() == 0) {
                empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e);
        }

        // checkFav filters to selected items for the current address and reassigns favArray, so
        // the list positions the click handlers receive match indexes into favArray and tempFav.
        myAdapter = new FavoriteAdapter(context, R.layout.all_product_list, checkFav());
        favoritesList.setAdapter(myAdapter);
        
        OnItemClickListener favListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The same Bundle field is reused on every tap; each key is overwritten, so only
                // the latest product's values are passed on.
                data.putString("categoryName", favArray.get(index).getCategoryName());
                data.putInt("productId", favArray.get(index).getProductId());
                data.putInt("categoryId", favArray.get(index).getCategoryId());
                data.putInt("status", 1);
                insCategory = new InsideCategory();
                // The back stack is cleared before the replace is committed, so InsideCategory is
                // not stacked on top of older screens.
                clearFragmentStack(fragmentManager);
                insCategory.setArguments(data);
                ((Main) getActivity()).enableProfile();
                fragmentTransaction.replace(R.id.content_layout, insCategory).commit();
            }
        };

        favoritesList.setOnItemClickListener(favListener);
        favoritesList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                // tempFav and favArray are the same filtered list here, so the item is removed from
                // the full stored set too, which keeps the other addresses' favorites.
                LinkedList<FavoriteItem> all = (LinkedList<FavoriteItem>) Tools.loadObj(context, "favorites");
                // Counting down keeps later indexes valid after a removal. Matching on both
                // product id and address id leaves the same product saved under another address
                // untouched.
                for (int i = all.size() - 1; i >= 0; i--)
                    if (all.get(i).getProductId() == tempFav.get(index).getProductId() && all.get(i).getAddress_id() == tempFav.get(index).getAddress_id())
                        all.remove(i);
                Tools.saveObj(all, context, "favorites");
                // The index is read from tempFav before removeItemById shrinks the list it shares
                // with favArray; checkFav then refilters the shorter list and hands it to the
                // adapter.
                removeItemById(tempFav.get(index).getProductId());
                myAdapter.setFavList(checkFav());
                return true;
            }
        });

        return FavoritesView;
    }
    
    /**
     * Removes every entry with the given product id; after a removal the next element shifts into
     * slot i, which is looked at again.
     */
    public void removeItemById(int id){
    	// Example with ids [5, 5, 7] and id 5: i=0 removes and drops to -1, the loop makes it 0
    	// again, the second 5 is removed, leaving [7].
    	for(int i=0;i<favArray.size();i++)
    		if(favArray.get(i).getProductId()==id)
    			favArray.remove(i--);
    }

    /**
     * popBackStack only enqueues the pop, so the entry count read on each pass stays the same
     * during the loop and one pop is queued per existing entry.
     */
    public void clearFragmentStack(FragmentManager fm) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    private LinkedList<FavoriteItem> checkFav() {
        tempFav = new LinkedList<>();
        for (int i = 0; i < favArray.size(); i++) {
            // Keeps only items marked selected whose address id equals the address id held by
            // Main.
            if (favArray.get(i).getSelected() && (favArray.get(i).getAddress_id() == ((Main)getActivity()).addressId)) {
                tempFav.add(favArray.get(i));
            }
        }
        if (tempFav.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        // The assignment makes favArray and tempFav the same list, which later removals and
        // refilters depend on.
        return (favArray = tempFav);
    }
}

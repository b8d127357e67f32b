/*
 * Shows folders as rows with a name and a buy button, hiding the button when the folder has no
 * bundle id or when the purchased list holds that id or the full-version identifier. Each row and
 * buy button carries its position as a tag. A single click handler turns that tag back into a
 * folder and routes it to the FolderClickInterface by view id. updateBundle records a new purchase
 * and redraws the matching row, or every row when the full version is bought.
 */
package com.lordefen.ringtoneunlimited.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.interfaces.FolderClickInterface;
import com.lordefen.ringtoneunlimited.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends BaseRecycleAdapter<Folder, CategoriesAdapter.ViewHolder>
        implements View.OnClickListener {

    private FolderClickInterface folderClickInterface;
    private List<String> purchasedItems;

    public CategoriesAdapter(List<Folder> objects) {
        super(objects);
    }

    public void setFolderClickInterface(FolderClickInterface folderClickInterface) {
        this.folderClickInterface = folderClickInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder item = getItem(position);
        // With no purchased list set, nothing counts as owned, so every folder with a bundle id
        // shows its buy button.
        boolean owned = purchasedItems != null &&
                (purchasedItems.contains(item.getBundleId()) || purchasedItems.contains(fullVersionSku));
        holder.textName.setText(item.getName());
        holder.btnBuy.setVisibility(item.getBundleId() != null && !owned ? View.VISIBLE : View.GONE);
        // Tags are set on every bind because holders are reused, and the click handler needs the
        // current position.
        holder.root.setTag(position);
        holder.btnBuy.setTag(position);
        holder.root.setOnClickListener(this);
        holder.btnBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set, and views whose tag is not an Integer are
        // skipped.
        if (v.getTag() instanceof Integer && folderClickInterface != null) {
            Folder folder = getItem((int) v.getTag());
            switch (v.getId()) {
                case R.id.root:
                    folderClickInterface.onItemClick(folder);
                    break;
                case R.id.btn_buy:
                    folderClickInterface.onBuyClick(folder);
                    break;
            }
        }
    }

    public void setPurchasedItems(List<String> purchasedItems) {
        this.purchasedItems = purchasedItems;
    }

    public void updateBundle(String bundleId) {
        // The list is created on the first purchase so that the add below never runs on null.
        if (purchasedItems == null)
            purchasedItems = new ArrayList<>();
        purchasedItems.add(bundleId);
        // A single bundle changes only rows with that id, and the loop redraws the first match and
        // stops. The full version makes every folder owned, so all rows are rebound.
        if (!bundleId.equals(fullVersionSku)) {
            for (int i = 0; i < objects.size(); i++) {
                Folder folder = getItem(i);
                if (bundleId.equals(folder.getBundleId())) {
                    notifyItemChanged(i);
                    break;
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    protected class ViewHolder extends BaseRecycleAdapter.ViewHolder {

        public TextView textName;
        public View btnBuy;
        public View root;

        public ViewHolder(View view) {
            super(view);
            textName = (TextView) view.findViewById(R.id.text_name);
            btnBuy = view.findViewById(R.id.btn_buy);
            root = view.findViewById(R.id.root);
        }
    }
}

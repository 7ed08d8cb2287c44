/*
 * Shows a list of AppItem entries as rows with a title and an icon, and tapping the icon asks
 * MainActivity to open that item's package with its link. onCreateViewHolder inflates menu_item,
 * and MenuViewHolder caches the title and image views. onBindViewHolder fills those views for a
 * position. It first tries a bundled drawable named after the item's icon and falls back to a
 * Glide load of the item's image address. The adapter keeps the caller's list by reference, so
 * every bind and tap reads whatever that list holds at that moment.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import model.AppItem;

import study.focustimer.pomodorotimer.MainActivity;
import study.focustimer.pomodorotimer.R;

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Backing list, indexed directly by getItemCount, binding and clicks, so every position handed
     * out must stay below its size.
     */
    private ArrayList<AppItem> items;

    private Context mContext;

    private MainActivity activity;


    public MenuAdapter(Context context, MainActivity activity, ArrayList<AppItem> items) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(items, "items");
        this.mContext = context;
        this.activity = activity;
        this.items = items;
    }


    /**
     * The position is captured when the row is bound, so a tap reads whatever item sits at that
     * index now. If the list changed without a rebind, a different item opens or get throws. A
     * null package or link throws here before openApp is reached.
     */
    private static final void onMenuItemClick(MenuAdapter adapter, int position, View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        String appPackage = adapter.items.get(position).getAppPackage();
        Intrinsics.checkNotNull(appPackage);
        String appLink = adapter.items.get(position).getAppLink();
        Intrinsics.checkNotNull(appLink);
        adapter.activity.openApp(appPackage, appLink);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Any exception below is swallowed. A failing row keeps its new title and click listener
        // while the image is not set for this position.
        try {
            holder.getTitle().setText(this.items.get(position).getTitle());
            holder.getImage().setOnClickListener(view -> onMenuItemClick(this, position, view));
            try {
                // Look up a bundled drawable named like the icon file without its extension
                Resources resources = this.mContext.getResources();
                String iconName = this.items.get(position).getIconName();
                Intrinsics.checkNotNull(iconName);
                // Only the part before the first dot is kept, so "focus.png" looks up drawable
                // "focus", and a name without a dot is used whole. getIdentifier returns 0 when no
                // such drawable exists, and getDrawable(0) then throws, which sends control to the
                // fallback below.
                int identifier = resources.getIdentifier(StringsKt.split(iconName, new String[]{"."}, false, 0).get(0), "drawable", this.mContext.getApplicationInfo().packageName);
                holder.getImage().setImageDrawable(this.mContext.getResources().getDrawable(identifier));
            } catch (Exception e) {
                // No bundled drawable: load the image from its address instead
                RequestManager requestManager = Glide.with(this.mContext);
                String imageUrl = this.items.get(position).getImageUrl();
                // A null address throws out to the outer catch, which leaves the image unset.
                Intrinsics.checkNotNull(imageUrl);
                // Glide shows defimg while loading. It decodes at 150 by 150 in RGB_565, which
                // uses two bytes per pixel instead of four, and skips the fade-in animation.
                requestManager.load(imageUrl).centerCrop().placeholder(R.drawable.defimg).format(DecodeFormat.PREFER_RGB_565).apply(new RequestOptions().override(150, 150)).dontAnimate().into(holder.getImage());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.menu_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new MenuViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so rebinding to new positions skips the
     * findViewById calls.
     */
    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;

        public MenuViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // A row layout without title or menuImg fails here when the holder is created, not
            // later when a row is bound.
            View view = itemView.findViewById(R.id.title);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.title)");
            this.title = (TextView) view;
            view = itemView.findViewById(R.id.menuImg);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.menuImg)");
            this.image = (ImageView) view;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final ImageView getImage() {
            return this.image;
        }
    }
}

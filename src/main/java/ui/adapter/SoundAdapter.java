/*
 * Shows SoundItem rows with a title and image, and tapping the image toggles the sound's
 * selection. A selected row hides its title and shows a seek bar for that sound's volume. Accepted
 * toggles are reported through onSelectionChanged as position, sound id and a volume fraction from
 * 0 to 1. Seek bar changes go to MenuFragment's volume listener as sound id and raw progress. The
 * selection cap reads the static selectedCount, which this class never changes itself, so it
 * depends on whoever calls setSelectedCount keeping it in step with the selections.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.SoundItem;

import study.focustimer.pomodorotimer.MainActivity;
import study.focustimer.pomodorotimer.MenuFragment;
import study.focustimer.pomodorotimer.R;

public final class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {
    /**
     * Static, so it is shared by every SoundAdapter instance and outlives any single adapter.
     * onSoundItemClick compares it against five, and it is written only through
     * SoundAdapterCompanion.setSelectedCount.
     */
    private static int selectedCount;
    public static final SoundAdapterCompanion companion = new SoundAdapterCompanion();
    /**
     * Last tapped item, set on every tap, including taps refused by the limit.
     */
    private static SoundItem selectedItem;
    private ArrayList<SoundItem> items;
    private Context context;
    private MainActivity activity;
    /**
     * Called with position, sound id and volume on each accepted toggle, before the item's
     * selected flag is flipped.
     */
    private final Function3<Integer, Integer, Float, Unit> onSelectionChanged;


    public SoundAdapter(Context context, MainActivity activity, ArrayList<SoundItem> items, Function3<? super Integer, ? super Integer, ? super Float, Unit> onSelectionChanged) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(onSelectionChanged, "onSelectionChanged");
        this.context = context;
        this.activity = activity;
        this.items = items;
        // The wildcard type is narrowed with an unchecked cast. The adapter only ever passes
        // Integer, Integer and Float to it.
        this.onSelectionChanged = (Function3<Integer, Integer, Float, Unit>) onSelectionChanged;
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.sound_item_player, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new SoundViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.getTitle().setText(this.items.get(position).getTitle());
        RequestManager requestManager = Glide.with(this.context);
        // thumbnail(0.5F) shows a half-size version while the full image loads, and RGB_565 halves
        // the decoded memory per pixel.
        requestManager.load(this.items.get(position).getImageRes()).thumbnail(0.5F).format(DecodeFormat.PREFER_RGB_565).into(holder.getImage());
        // The position and holder are captured for this bind. A recycled holder gets a new
        // listener on its next bind, replacing this one.
        holder.getImage().setOnClickListener(view -> onSoundItemClick(this, position, holder, view));
        // Both branches set the title, the seek bar and the background, because a holder is reused
        // for other positions. INVISIBLE keeps the view's space. The earlier bind's listener is
        // removed first, so setting the progress does not report it for the position this holder
        // showed before.
        holder.getProgressBar().setOnSeekBarChangeListener(null);
        if (this.items.get(position).isSelected()) {
            holder.getTitle().setVisibility(View.INVISIBLE);
            holder.getProgressBar().setVisibility(View.VISIBLE);
            holder.getContainer().setBackgroundResource(R.drawable.selecteditem);
            // The stored volume is a fraction scaled to seek bar steps, so 0.35 becomes 35. The
            // int cast truncates, so 0.999 becomes 99.
            holder.getProgressBar().setProgress((int) (this.items.get(position).getVolume() * 100));
        } else {
            holder.getTitle().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
            // Resource id 0 clears the selected background that a recycled holder may still show.
            holder.getContainer().setBackgroundResource(0);
        }

        // fromUser is not checked, so every progress change is reported, not only drags.
        holder.getProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                Function2<Integer, Integer, Unit> volumeListener = MenuFragment.Companion.getVolumeListener();
                Intrinsics.checkNotNull(volumeListener);
                // Sends the raw progress, for example 35, not a fraction. A volume listener must
                // already be set on MenuFragment, or the check above throws on the first change.
                volumeListener.invoke(items.get(position).getSoundId(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            }
        });
    }



    /**
     * Deselecting is always allowed, while selecting is refused once selectedCount has reached
     * five. The volume reported is the seek bar's current progress divided by 100, so 40 gives
     * 0.4F. Views are switched in place on the tapped holder rather than through a rebind, so the
     * row updates without notifying the adapter. The callback sees the item still in its old
     * selection state.
     */
    private static final void onSoundItemClick(SoundAdapter adapter, int position, SoundViewHolder holder, View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        Intrinsics.checkNotNullParameter(holder, "holder");
        selectedItem = adapter.items.get(position);
        if (adapter.items.get(position).isSelected()) {
            adapter.onSelectionChanged.invoke(position, adapter.items.get(position).getSoundId(), holder.getProgressBar().getProgress() / 100.0F);
            // Plays a fade-out on the view being hidden and a fade-in on the one being shown, then
            // switches their visibility.
            holder.getProgressBar().startAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.fragment_fade_exit));
            holder.getTitle().startAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.fragment_fade_enter));
            holder.getTitle().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
            adapter.items.get(position).setSelected(false);
            holder.getContainer().setBackgroundResource(0);
        } else {
            // At most five sounds can be selected at once
            if (selectedCount < 5) {
                adapter.onSelectionChanged.invoke(position, adapter.items.get(position).getSoundId(), holder.getProgressBar().getProgress() / 100.0F);
                holder.getTitle().startAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.fragment_fade_exit));
                holder.getProgressBar().startAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.fragment_fade_enter));
                holder.getProgressBar().setVisibility(View.VISIBLE);
                holder.getTitle().setVisibility(View.INVISIBLE);
                adapter.items.get(position).setSelected(true);
                holder.getContainer().setBackgroundResource(R.drawable.selecteditem);
            } else {
                // A refused selection leaves the item and its row unchanged and only shows the
                // limit message through the activity.
                String message = adapter.context.getString(R.string.limit);
                Intrinsics.checkNotNullExpressionValue(message, "adapter.context.getString(R.string.limit)");
                adapter.activity.showErrorPanel(message);
            }
        }
    }

    /**
     * Gives static-style access to selectedCount through the single public companion instance. The
     * private constructor keeps other code from creating more instances.
     */
    public static final class SoundAdapterCompanion {
        private SoundAdapterCompanion() {

        }

        public final int getSelectedCount() {
            return SoundAdapter.selectedCount;
        }

        public final void setSelectedCount(int value) {
            SoundAdapter.selectedCount = value;
        }
    }

    /**
     * Caches the row's title, image, background container and seek bar, so binds and click
     * handling reuse them without further lookups.
     */
    public static final class SoundViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;
        private RelativeLayout container;
        private SeekBar progressBar;

        public SoundViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.title);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.title)");
            this.title = (TextView) view;
            view = itemView.findViewById(R.id.img);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.img)");
            this.image = (ImageView) view;
            // This container is what receives the selecteditem background while the sound is
            // selected.
            view = itemView.findViewById(R.id.preguntaContainer);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.preguntaContainer)");
            this.container = (RelativeLayout) view;
            view = itemView.findViewById(R.id.progbar);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.progbar)");
            this.progressBar = (SeekBar) view;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final RelativeLayout getContainer() {
            return this.container;
        }

        public final SeekBar getProgressBar() {
            return this.progressBar;
        }
    }
}

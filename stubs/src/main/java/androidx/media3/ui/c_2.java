// Stand-in for media3-ui's PlayerControlView internals, under the names the code shrinker gave them.
// The served PlayerControlView keeps its settings window, adapters and player private; the click
// and layout listeners that the shrinker merged into app.ui reach them through these members.
package androidx.media3.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.recyclerview.widget.RecyclerView;

public class c_2 extends FrameLayout {

    /** The player the controls act on, or null. */
    public Player t0;
    /** Settings list: e holds the text shown under each setting. */
    public h_2 p;
    /** Playback speed list and audio track list shown in the settings window. */
    public d_2 q;
    public a_2 s;
    /** The settings window, and its margin to the view's edges. */
    public final PopupWindow u;
    public int v;
    /** The settings button the window opens from. */
    public View J;
    public boolean fullScreen;

    public c_2(Context context) {
        super(context);
        u = new PopupWindow(context);
        v = 0;
        p = new h_2(2);
        q = new d_2(this, new float[] {0.5f, 1f, 1.5f, 2f}, 1);
        s = new a_2(this);
    }

    /** Full-screen button: toggles full screen. */
    public static void a(c_2 view) {
        view.fullScreen = !view.fullScreen;
    }

    /** Sets the playback speed when the player allows it. */
    public static void b(c_2 view, float speed) {
        if (view.t0 != null && view.t0.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH)) {
            view.t0.setPlaybackSpeed(speed);
        }
    }

    /** Shows one list in the settings window, below the anchor. */
    public void e(RecyclerView.Adapter<?> adapter, View anchor) {
        RecyclerView list = new RecyclerView(getContext());
        list.setAdapter(adapter);
        u.setContentView(list);
        q();
        u.dismiss();
        u.showAsDropDown(anchor, getWidth() - u.getWidth() - v, -u.getHeight() - v);
    }

    /** Fits the settings window into the view. */
    public void q() {
        u.setWidth(Math.min(getWidth() - v * 2, Math.max(getWidth() / 2, 1)));
        u.setHeight(Math.max(getHeight() - v * 2, 1));
    }

    /** Settings list. */
    public static final class h_2 {
        public final String[] e;

        public h_2(int size) {
            e = new String[size];
        }
    }

    /** Audio track list. */
    public static class a_2 extends RecyclerView.Adapter<f_2> {
        public final c_2 this$0$;

        public a_2(c_2 outer) {
            this$0$ = outer;
        }

        @Override
        public f_2 onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new f_2(this$0$, new android.widget.TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(f_2 holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    /** Text track list. */
    public static final class i_2 extends a_2 {
        public i_2(c_2 outer) {
            super(outer);
        }
    }

    /** Playback speed list: e holds the speeds, f the selected index. */
    public static final class d_2 extends RecyclerView.Adapter<f_2> {
        public final c_2 this$0;
        public final float[] e;
        public int f;

        public d_2(c_2 outer, float[] speeds, int selected) {
            this$0 = outer;
            e = speeds;
            f = selected;
        }

        @Override
        public f_2 onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new f_2(this$0, new android.widget.TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(f_2 holder, int position) {
            ((android.widget.TextView) holder.itemView).setText(String.valueOf(e[position]));
        }

        @Override
        public int getItemCount() {
            return e.length;
        }
    }

    /** One row of the settings list. */
    public static final class f_2 extends RecyclerView.ViewHolder {
        public static int y;
        public final c_2 this$0;

        public f_2(c_2 outer, View itemView) {
            super(itemView);
            this$0 = outer;
        }

        /** The row's position in its list. */
        public int c() {
            return getBindingAdapterPosition();
        }
    }

    /** One track: its group, its index in the group and its name. */
    public static final class j_2 {
        public final Tracks.Group a;
        public final int b;
        public final String c;

        public j_2(Tracks.Group group, int index, String name) {
            a = group;
            b = index;
            c = name;
        }
    }

    /** Track list of one type; q shows the chosen track's name under its setting. */
    public static final class k_2 {
        public final c_2 this$0;
        public String selectedName;

        public k_2(c_2 outer) {
            this$0 = outer;
        }

        public void q(String name) {
            selectedName = name;
        }
    }
}

/*
 * Fragment that lists chat contacts in a RecyclerView and opens a chat with the tapped one.
 * onCreateView loads the contacts from ChatDataAccess and binds them through SupervisorAdapter.
 * filterSupervisors swaps in a new adapter over a name-filtered copy and sets searching. Each
 * bound row gets a SupervisorItemClickListener, which reads searching to choose between
 * supervisors and filteredSupervisors, so the flag and the displayed list must change together.
 * Rows differ by lineRank: rank 1 shows the salesman avatar with no dot, and any other rank shows
 * the supervisor avatar and dot.
 */
package app.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.ChatEntry;

import com.evdenor.xnappsalesng.chat.ChatDataAccess;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class SupervisorListFragment extends Fragment {

    public RecyclerView supervisorList;
    /**
     * Full contact list, set in onCreateView; filterSupervisors reads it, so filtering relies on
     * the view having been created first.
     */
    public ArrayList<ChatEntry.Line> supervisors;
    /**
     * Result of the latest filter, replaced by a new list on each filterSupervisors call rather
     * than cleared.
     */
    public ArrayList<ChatEntry.Line> filteredSupervisors = new ArrayList<ChatEntry.Line>();
    public boolean searching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_supervisor, container, false);
        supervisorList = (RecyclerView)rootView.findViewById(R.id.lvSRoute);
        supervisorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first adapter keeps this same list object, so supervisors and the displayed rows are
        // one list until a filter runs.
        supervisors = ChatDataAccess.getContactList(false);
        supervisorList.setAdapter(new SupervisorAdapter(getActivity(),supervisors));
        return rootView;
    }

    public void filterSupervisors(String text) {
        searching = true;
        filteredSupervisors = new ArrayList<ChatEntry.Line>();
        try {
            for (int i = 0; i < supervisors.size(); i++) {
                String value = supervisors.get(i).lineName;
                // Case-insensitive substring match on lineName: text "ali" keeps "KHALID", since
                // "KHALID" contains "ALI". Empty text matches every name, so all contacts are
                // listed while searching stays true.
                if (value.toUpperCase().contains(text.toUpperCase())) {
                    filteredSupervisors.add(supervisors.get(i));
                }
            }
            // A fresh adapter is set rather than notifying the old one, so rows rebind with
            // positions into filteredSupervisors.
            supervisorList.setAdapter(new SupervisorAdapter(getActivity(), filteredSupervisors));
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public final class SupervisorAdapter extends RecyclerView.Adapter {

        // Outer fragment, used by the item click listener.
        public final SupervisorListFragment fragment = SupervisorListFragment.this;
        public ArrayList<ChatEntry.Line> items=new ArrayList<>();
        public View inflatedView;
        public final Context context;
        public SupervisorAdapter(FragmentActivity context, ArrayList<ChatEntry.Line> data){
        super();
        this.items = data;
        this.context = context;
    }

        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SupervisorViewHolder vh = (SupervisorViewHolder) holder;
            try {
                // INVISIBLE rather than GONE, so the time area still takes up its space in the row
                // layout.
                vh.timeLayout.setVisibility(View.INVISIBLE);
                vh.nameText.setText(items.get(position).lineName);
                int type = items.get(position).lineRank;
                // Dot visibility is set in both branches because a recycled holder may still carry
                // the other rank's state.
                if(type == 1)
                {
                    vh.dotImage.setVisibility(View.GONE);
                    BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
                    android.graphics.Bitmap avatarBitmap = bitmapLoader.loadBitmap(R.drawable.chat_avatar);
                    vh.avatarImage.setImageBitmap(avatarBitmap);
                    vh.messageText.setText(getResources().getText(R.string.LblText_Salesman));
                }
                else
                {
                    vh.dotImage.setVisibility(View.VISIBLE);
                    BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
                    android.graphics.Bitmap avatarBitmap = bitmapLoader.loadBitmap(R.drawable.chat_supervisor_avater);
                    vh.avatarImage.setImageBitmap(avatarBitmap);
                    BitmapLoader dotLoader = new BitmapLoader(getActivity());
                    android.graphics.Bitmap dotBitmap = dotLoader.loadBitmap(R.drawable.supervisor_dot);
                    vh.dotImage.setImageBitmap(dotBitmap);
                    vh.messageText.setText(getResources().getText(R.string.lbl_Supervisor));
                }
                // The listener captures this bind's position, which indexes whichever list the
                // fragment's searching flag selects at click time.
                vh.chatLayout.setOnClickListener(new SupervisorItemClickListener(this, position));
            }catch(Exception ex){
                AppLogger.logException("onBindViewHolder",ex,"RouteAdapter",true);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                // inflatedView is a field overwritten on every call; the holder wraps the view
                // just inflated here.
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_lv_layout, parent, false);
            }catch (Exception ex){
                AppLogger.logException("onCreateViewHolder",ex,"RouteAdapter",true);
            }
            return new SupervisorViewHolder(inflatedView);
        }

        /**
         * Holds the row views, looked up once when the holder is created, so binding does not
         * search the view tree again.
         */
        public final class SupervisorViewHolder extends RecyclerView.ViewHolder{
            public final TextView nameText;
            public final TextView messageText;
            public final ImageView avatarImage;
            public final ImageView dotImage;
            public final LinearLayout timeLayout;
            public final LinearLayout chatLayout;

            public SupervisorViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.tv_MenuText);
                messageText = (TextView) view.findViewById(R.id.tv_Menu_Msg);
                avatarImage = (ImageView) view.findViewById(R.id.iv_menuIcon);
                dotImage = (ImageView) view.findViewById(R.id.iv_menuDot);
                timeLayout = (LinearLayout) view.findViewById(R.id.llTime);
                chatLayout = (LinearLayout) view.findViewById(R.id.llchat_Layout);

            }

        }
    }
}

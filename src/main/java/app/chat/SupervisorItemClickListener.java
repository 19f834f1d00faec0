package app.chat;

import android.content.Intent;
import android.view.View;

import app.app.messaging.FileTypeClassifier;
import app.sales.AppConfig;

import com.evdenor.xnappsalesng.chat.ChatActivity;

/**
 * Opens ChatActivity for the tapped contact, passing its code and name through the
 * FileTypeClassifier singleton. It sets no groupMembers and has no catch, so a failure here reaches
 * the click dispatch.
 */
public final class SupervisorItemClickListener implements View.OnClickListener {
    public final SupervisorListFragment.SupervisorAdapter viewHolder;
    public final int position;

    public SupervisorItemClickListener(SupervisorListFragment.SupervisorAdapter viewHolder, int position) {
        this.viewHolder = viewHolder;
        this.position = position;
    }
    @Override
    public void onClick(View view) {

        // While searching, the position is resolved against filteredSupervisors, the list the
        // adapter was built on.
        String strUserCode =viewHolder.fragment.searching? viewHolder.fragment.filteredSupervisors.get(position).lineCode : viewHolder.fragment.supervisors.get(position).lineCode;
        FileTypeClassifier.getInstance().chatName=viewHolder.fragment.searching?viewHolder.fragment.filteredSupervisors.get(position).lineName : viewHolder.fragment.supervisors.get(position).lineName;
        // The code "ALL", in any letter case, maps to AppConfig.tenantCode.
        if (strUserCode.equalsIgnoreCase("ALL")) {
            FileTypeClassifier.getInstance().chatCode = AppConfig.tenantCode;
        } else {
            FileTypeClassifier.getInstance().chatCode = strUserCode;
        }
        Intent intent = new Intent(viewHolder.fragment.getActivity(), ChatActivity.class);
        viewHolder.context.startActivity(intent);

    }
}

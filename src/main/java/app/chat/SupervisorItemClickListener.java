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
    public final SupervisorListFragment.SupervisorAdapter adapter;
    public final int position;

    public SupervisorItemClickListener(SupervisorListFragment.SupervisorAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {

        // While searching, the position is resolved against filteredSupervisors, the list the
        // adapter was built on.
        String userCode =adapter.fragment.searching? adapter.fragment.filteredSupervisors.get(position).lineCode : adapter.fragment.supervisors.get(position).lineCode;
        FileTypeClassifier.getInstance().chatName=adapter.fragment.searching?adapter.fragment.filteredSupervisors.get(position).lineName : adapter.fragment.supervisors.get(position).lineName;
        // The code "ALL", in any letter case, maps to AppConfig.tenantCode.
        if (userCode.equalsIgnoreCase("ALL")) {
            FileTypeClassifier.getInstance().chatCode = AppConfig.tenantCode;
        } else {
            FileTypeClassifier.getInstance().chatCode = userCode;
        }
        Intent intent = new Intent(adapter.fragment.getActivity(), ChatActivity.class);
        adapter.context.startActivity(intent);

    }
}

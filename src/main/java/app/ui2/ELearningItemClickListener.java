/*
 * Opens the chosen e-learning entry. A usable password field is treated as a video path and
 * played; otherwise the module screen opens with the port value as its module id. Video links
 * without https are refused with a short toast, and nothing opens.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.model2.ServerConfig;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.ELearningActivity;
import com.evdenor.xnappsalesng.activities.VideoViewActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class ELearningItemClickListener extends DebouncedViewClickListener {
    public final ELearningAdapter adapter;
    public final int position;

    public ELearningItemClickListener(ELearningAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        // The position fixed at bind time indexes the adapter's current list, so it must still be
        // in range.
        ServerConfig config = adapter.items.get(position);
        // The adapter's context (the e-learning screen) launches the next screen.
        String filePath = config.password;
        Context context = adapter.context;
        Intent intent;
        // Null, empty and the literal word null in any case all count as no video.
        if (filePath != null && !filePath.isEmpty() && !config.password.equalsIgnoreCase("null")) {
            // Only secure links can be played
            if (!config.password.contains("https")) {
                Toast.makeText(context, context.getString(R.string.Msg_Video_Cannot_play), Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent(context, VideoViewActivity.class);
            intent.putExtra("INTENT_FILE_PATH", config.password);
        } else {
            intent = new Intent(context, ELearningActivity.class);
            intent.putExtra("ModuleID", config.port);
        }
        context.startActivity(intent);
    }
}

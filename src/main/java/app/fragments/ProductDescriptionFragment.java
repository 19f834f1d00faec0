/*
 * Shows an item's HTML description, taken from the "arg_ItemDescription" argument, in a WebView
 * that has JavaScript turned on.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

public class ProductDescriptionFragment extends Fragment {
    public String description;
    public View rootView;
    public WebView webView;

    public ProductDescriptionFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without arguments the description stays null.
            if (getArguments() != null)
                description = getArguments().getString("arg_ItemDescription");
        } catch (Exception ex) {
            AppLogger.logException("onCreate - ProductRichDescription1Frag", ex, "ProductDetailsFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike onCreate this has no try, so a failure while inflating or looking up views
        // reaches the caller.
        rootView = inflater.inflate(R.layout.rich_des_farg_layout, container, false);
        webView = rootView.findViewById(R.id.wvRichDescription);
        webView.getSettings().setJavaScriptEnabled(true);
        // Renders the string as text/html in UTF-8, with empty base and history URLs.
        webView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
        return rootView;
    }
}

/*
 * Shows a product's rich description as HTML in a WebView. onCreate reads the HTML from the
 * fragment arguments under "arg_Itemdes", and onCreateView loads it into the view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.khz.R;

public class ProductRichDescriptionFragment extends Fragment
{
    public String richDescription;

    public View rootView;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            if (getArguments() != null)
            {
                // Stays null when the fragment has no arguments or the key is absent.
                richDescription = getArguments().getString("arg_Itemdes");
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreate - ProductRichDescription2Frag", e, "ProductDetailsFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.rich_des_farg_layout, container, false);
        webView = rootView.findViewById(R.id.wvRichDescription);

        webView.getSettings().setJavaScriptEnabled(true);
        // The string is loaded as UTF-8 HTML with empty base and history URLs, and JavaScript was
        // enabled on the line above.
        webView.loadDataWithBaseURL("", richDescription, "text/html", "UTF-8", "");

        return rootView;
    }
}

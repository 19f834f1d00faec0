/*
 * Declares an empty fragment type with no views or behaviour of its own.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment extends Fragment {
}

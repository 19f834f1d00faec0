/*
 * Builds the video list of a media screen and shows it in a RecyclerView with a footer count.
 * onCreate reads the argument file list and the media level. onCreateView then inflates the
 * layout, empties videoItems, runs loadVideoFiles and only then updateFooter, so the footer counts
 * what the load found. loadVideoFiles scans the app's external "Product Profile" folder for files
 * with one of seven video extensions and splits each base name at its last underscore into a
 * mapping name and a version. It filters these against the database mapping and the current
 * customer's codes, and turns to the argument list only when the folder yields nothing. Each
 * accepted video becomes a map of Name, Duration and FullPath.
 */
package app.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.DbCommon;
import app.model2.StringPair;
import app.sales.CustomerRepository;
import app.ui2.MediaMenuAdapter;
import com.evdenor.xnappsalesng.khz.R;
import app.callbacks.MediaListener;
import app.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaVideoListFragment extends Fragment {
    /**
     * Keys of each item map: the shown name, the duration text as minutes:seconds, and the file
     * path.
     */
    public final String[] columnNames = {"Name", "Duration", "FullPath"};
    public final int mediaType = 1;
    /**
     * Pairs from the "arg_MediaFilesList" argument; this stays null when the fragment has no
     * arguments.
     */
    public ArrayList<StringPair> mediaFiles;
    /**
     * Level 0 checks each video against the hierarchy and category mapping as well as whether it
     * is in effect, while any other level checks only isMediaInEffect. The value is also passed to
     * both DbCommon calls.
     */
    public int mediaLevel;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Accepted item maps in the order they are found; this same list object is handed to the
     * adapter and counted by the footer.
     */
    public ArrayList<HashMap<String, String>> videoItems;

    public MediaVideoListFragment() {
        this.videoItems = new ArrayList<>();
        // With no arguments the level stays 0, so the full mapping check applies.
        this.mediaLevel = 0;
    }

    /**
     * Returns the length in milliseconds by preparing a MediaPlayer on the file synchronously, or
     * -1 after logging any failure. The player is released in finally on both paths. A -1 result
     * later shows as "0:0", since -1 / 1000 is 0 in integer division.
     */
    public final int getFileDuration(String filePath) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            AppLogger.logException("getFileDuration", e, getClass().getSimpleName(), true);
            return -1;
        } finally {
            mediaPlayer.release();
        }
    }

    public final void loadVideoFiles(ArrayList<StringPair> argumentFiles) {
        try {
            // Both matching loops below count to 7, the length of this array, so adding an
            // extension means changing the loop bounds too.
            String[] videoExtensions = {"3gp", "mkv", "mp4", "avi", "flv", "webm", "ts"};
            // Folder under the app's external files directory; listFiles reads only its top level,
            // not subfolders.
            String folderPath = getContext().getExternalFilesDir("") + "/Product Profile";
            File folder = new File(folderPath);
            // A missing folder is created, so it exists for this scan and later ones.
            if (!folder.exists()) {
                folder.mkdir();
            }
            File[] videoFiles = new File(folderPath).listFiles();
            // listFiles returns null when the path is not a readable directory; an empty array
            // lets the loop run zero times and the argument fallback take over.
            if (videoFiles == null) {
                videoFiles = new File[0];
            }
            for (File videoFile : videoFiles) {
                String absolutePath = videoFile.getAbsolutePath();
                // Compares the text after the last dot with each extension, ignoring case, so
                // "clip.MP4" matches "mp4". A name with no dot is compared whole, since
                // lastIndexOf gives -1 and the substring starts at 0. Every path inside ends in
                // break, so a file is tested only up to its first match and added at most once.
                for (int i = 0; i < 7; i++) {
                    if (absolutePath.substring(absolutePath.lastIndexOf(".") + 1).equalsIgnoreCase(videoExtensions[i])) {
                        HashMap<String, String> map = new HashMap<>();
                        String name = videoFile.getName();
                        // The duration is read before the name and mapping checks, so every file
                        // with a video extension is prepared by MediaPlayer even when it is
                        // skipped afterwards.
                        int fileDuration = getFileDuration(videoFile.getAbsolutePath());
                        map.put(this.columnNames[0], name);
                        // For 125000 ms this gives 125 seconds and the text "2:5"; seconds are not
                        // zero-padded.
                        int totalSeconds = fileDuration / 1000;
                        int seconds = totalSeconds % 60;
                        map.put(this.columnNames[1], (totalSeconds / 60) + ":" + seconds);
                        map.put(this.columnNames[2], videoFile.getAbsolutePath());
                        // Drops the extension and folder prefix, then splits at the last
                        // underscore. For Product Profile/AB_12.mp4 the prefix is AB and the
                        // suffix is 12. A matching name without an underscore is skipped.
                        String baseName = videoFile.toString().substring(0, videoFile.toString().lastIndexOf(46)).replace(folderPath + "/", "");
                        if (baseName.lastIndexOf(95) < 0) {
                            break;
                        }
                        String mediaName = baseName.substring(0, baseName.lastIndexOf(95));
                        // replace removes every occurrence of the name plus underscore, which for
                        // AB_12 leaves 12.
                        String mediaVersion = baseName.replace(mediaName + "_", "");
                        // Only level 0 runs the mapping check; other levels go straight to the
                        // in-effect check below.
                        if (this.mediaLevel == 0) {
                            // The returned map is read by the keys HierarchyCode and CategoryCode1
                            // to CategoryCode10 as strings; an empty map rejects the file.
                            HashMap mediaMappingHierarchy = DbCommon.getMediaMappingHierarchy(mediaName, this.mediaLevel, mediaVersion);
                            // Skip media whose mapping does not match the current customer's hierarchy and categories
                            if (mediaMappingHierarchy.size() <= 0
                                    || !((String) mediaMappingHierarchy.get("HierarchyCode")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("HierarchyCode")).equals("")
                                    && (CustomerRepository.getHierarchyCode() == null
                                    || !CustomerRepository.getHierarchyCode().contains((CharSequence) mediaMappingHierarchy.get("HierarchyCode")))
                                    || !((String) mediaMappingHierarchy.get("CategoryCode1")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode1")).equals("")
                                    && (CustomerRepository.getCategoryCode1() == 0
                                    || CustomerRepository.getCategoryCode1() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode1")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode2")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode2")).equals("")
                                    && (CustomerRepository.getCategoryCode2() == 0
                                    || CustomerRepository.getCategoryCode2() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode2")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode3")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode3")).equals("")
                                    && (CustomerRepository.getCategoryCode3() == 0
                                    || CustomerRepository.getCategoryCode3() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode3")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode4")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode4")).equals("")
                                    && (CustomerRepository.getCategoryCode4() == 0
                                    || CustomerRepository.getCategoryCode4() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode4")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode5")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode5")).equals("")
                                    && (CustomerRepository.getCategoryCode5() == 0
                                    || CustomerRepository.getCategoryCode5() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode5")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode6")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode6")).equals("")
                                    && (CustomerRepository.getCategoryCode6() == 0
                                    || CustomerRepository.getCategoryCode6() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode6")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode7")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode7")).equals("")
                                    && (CustomerRepository.getCategoryCode7() == 0
                                    || CustomerRepository.getCategoryCode7() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode7")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode8")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode8")).equals("")
                                    && (CustomerRepository.getCategoryCode8() == 0
                                    || CustomerRepository.getCategoryCode8() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode8")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode9")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode9")).equals("")
                                    && (CustomerRepository.getCategoryCode9() == 0
                                    || CustomerRepository.getCategoryCode9() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode9")).intValue())
                                    || !((String) mediaMappingHierarchy.get("CategoryCode10")).equalsIgnoreCase("null")
                                    && !((String) mediaMappingHierarchy.get("CategoryCode10")).equals("")
                                    && (CustomerRepository.getCategoryCode10() == 0
                                    || CustomerRepository.getCategoryCode10() != Integer.valueOf((String) mediaMappingHierarchy.get("CategoryCode10")).intValue())
                                    || !DbCommon.isMediaInEffect(mediaName, this.mediaLevel, mediaVersion)) {
                                // Reached when the mapping is empty or the media is not in effect.
                                // Also reached when any code in the mapping is set (not empty and
                                // not the text "null") and the customer lacks it or differs from
                                // it. A hierarchy code matches if the customer's hierarchy string
                                // contains it, so "12" matches "A12B". A category code matches
                                // only an equal, nonzero customer integer. A category string that
                                // is not a number throws NumberFormatException, which ends the
                                // whole load in the outer catch.
                                break;
                            }
                            // Accepted: the map is kept and break ends the extension loop for this
                            // file.
                            this.videoItems.add(map);
                            break;
                        }
                        // For levels other than 0, only the in-effect check decides.
                        if (!DbCommon.isMediaInEffect(mediaName, this.mediaLevel, mediaVersion)) {
                            break;
                        }
                        this.videoItems.add(map);
                        break;
                    }
                }
            }
            // Fall back to the media files passed in the arguments when no local video matched
            if (this.videoItems == null || this.videoItems.size() == 0) {
                // Each pair holds the file path in getFirst and the mapping name in getSecond.
                // argumentFiles must be non-null whenever the folder gave no items, or this loop
                // throws and the adapter is never set.
                for (StringPair next : argumentFiles) {
                    // Names without an underscore are skipped, which also keeps lastIndexOf in the
                    // name split below from returning -1.
                    if (!next.getSecond().contains("_")) {
                        continue;
                    }
                    // Manual loop over the seven extensions; every match ends in break, so each
                    // pair adds at most one item.
                    int extensionIndex = 0;
                    while (true) {
                        if (extensionIndex >= 7) {
                            break;
                        }
                        String extension = videoExtensions[extensionIndex];
                        // The extension is taken from the path in getFirst, not from the name in
                        // getSecond.
                        if (next.getFirst().substring(next.getFirst().lastIndexOf(".") + 1).equalsIgnoreCase(extension)) {
                            HashMap<String, String> map2 = new HashMap<>();
                            // With getFirst /d/v.mp4 and getSecond AB_12, the shown name is
                            // AB_12.mp4, the prefix AB and the suffix 12.
                            String displayName = next.getSecond() + next.getFirst().substring(next.getFirst().lastIndexOf("."));
                            // Splits the pair's name at its last underscore into a mapping name
                            // and a version, as the folder loop does with the file name.
                            String pairMediaName = next.getSecond().substring(0, next.getSecond().lastIndexOf(95));
                            String pairMediaVersion = next.getSecond().replace(pairMediaName + "_", "");
                            // As in the folder loop, a path MediaPlayer cannot open gives -1 and
                            // the text "0:0".
                            int fileDuration2 = getFileDuration(next.getFirst());
                            map2.put(this.columnNames[0], displayName);
                            int pairTotalSeconds = fileDuration2 / 1000;
                            int pairSeconds = pairTotalSeconds % 60;
                            map2.put(this.columnNames[1], (pairTotalSeconds / 60) + ":" + pairSeconds);
                            // FullPath keeps the path from getFirst, while Name shows the mapping
                            // name with that path's extension.
                            map2.put(this.columnNames[2], next.getFirst());
                            // Same filtering as the folder loop, applied to the pair's name and
                            // version.
                            if (this.mediaLevel == 0) {
                                HashMap mediaMappingHierarchy2 = DbCommon.getMediaMappingHierarchy(pairMediaName, this.mediaLevel, pairMediaVersion);
                                // Same rejection rule as in the folder loop, including the
                                // NumberFormatException case that ends the load.
                                if (mediaMappingHierarchy2.size() <= 0
                                        || !((String) mediaMappingHierarchy2.get("HierarchyCode")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("HierarchyCode")).equals("")
                                        && (CustomerRepository.getHierarchyCode() == null
                                        || !CustomerRepository.getHierarchyCode().contains((CharSequence) mediaMappingHierarchy2.get("HierarchyCode")))
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode1")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode1")).equals("")
                                        && (CustomerRepository.getCategoryCode1() == 0
                                        || CustomerRepository.getCategoryCode1() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode1")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode2")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode2")).equals("")
                                        && (CustomerRepository.getCategoryCode2() == 0
                                        || CustomerRepository.getCategoryCode2() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode2")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode3")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode3")).equals("")
                                        && (CustomerRepository.getCategoryCode3() == 0
                                        || CustomerRepository.getCategoryCode3() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode3")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode4")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode4")).equals("")
                                        && (CustomerRepository.getCategoryCode4() == 0
                                        || CustomerRepository.getCategoryCode4() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode4")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode5")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode5")).equals("")
                                        && (CustomerRepository.getCategoryCode5() == 0
                                        || CustomerRepository.getCategoryCode5() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode5")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode6")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode6")).equals("")
                                        && (CustomerRepository.getCategoryCode6() == 0
                                        || CustomerRepository.getCategoryCode6() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode6")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode7")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode7")).equals("")
                                        && (CustomerRepository.getCategoryCode7() == 0
                                        || CustomerRepository.getCategoryCode7() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode7")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode8")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode8")).equals("")
                                        && (CustomerRepository.getCategoryCode8() == 0
                                        || CustomerRepository.getCategoryCode8() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode8")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode9")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode9")).equals("")
                                        && (CustomerRepository.getCategoryCode9() == 0
                                        || CustomerRepository.getCategoryCode9() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode9")).intValue())
                                        || !((String) mediaMappingHierarchy2.get("CategoryCode10")).equalsIgnoreCase("null")
                                        && !((String) mediaMappingHierarchy2.get("CategoryCode10")).equals("")
                                        && (CustomerRepository.getCategoryCode10() == 0
                                        || CustomerRepository.getCategoryCode10() != Integer.valueOf((String) mediaMappingHierarchy2.get("CategoryCode10")).intValue())
                                        || !DbCommon.isMediaInEffect(pairMediaName, this.mediaLevel, pairMediaVersion)) {
                                    break;
                                }
                                this.videoItems.add(map2);
                                break;
                            }
                            // Levels other than 0 decide only by the in-effect check.
                            if (!DbCommon.isMediaInEffect(pairMediaName, this.mediaLevel, pairMediaVersion)) {
                                break;
                            }
                            this.videoItems.add(map2);
                            break;
                        }
                        // No match yet, so the next extension is tried until all seven are
                        // checked.
                        extensionIndex++;
                    }
                }
            }
            // The layout manager and adapter are set only after both loops end, so the adapter
            // starts with the final list.
            RecyclerView recyclerView = this.recyclerView;
            getActivity();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            setVideoAdapter();
        } catch (Exception e) {
            // Any failure above is logged and ends the load before the adapter is set, so the list
            // stays empty while the footer still counts the items added before the failure.
            AppLogger.logError("loadVideoFileData", e, getClass().getSimpleName());
        }
    }

    /**
     * A video row tap reaches this fragment through MediaActionListener (StartVideoClickListener).
     */
    public final void setVideoAdapter() {
        // Each call builds a new MediaMenuAdapter over videoItems and replaces any earlier adapter
        // on the RecyclerView.
        try {
            this.recyclerView.setAdapter(new MediaMenuAdapter(getActivity(), this.videoItems, new MediaActionListener(this)));
        } catch (Exception e) {
            AppLogger.logException("setadapter", e, "MediaMenuActivity", true);
        }
    }

    public final void updateFooter() {
        // Shows the label string, a space and the size of videoItems; it runs once after loading,
        // so later changes to the list show only if it is called again.
        try {
            ((TextView) this.rootView.findViewById(R.id.tvTotalVideosCount)).setText(getString(R.string.FooterText_TotalVideos) + " " + this.videoItems.size());
        } catch (Exception e) {
            AppLogger.logException("setFooterData", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Bundle arguments = getArguments();
            // Without arguments mediaFiles stays null and mediaLevel keeps 0; getInt also gives 0
            // when the level key is absent.
            if (arguments != null) {
                this.mediaFiles = arguments.getParcelableArrayList("arg_MediaFilesList");
                this.mediaLevel = getArguments().getInt("arg_MediaLevel");
            }
        } catch (Exception e) {
            // A failure while reading the arguments is logged, and whatever was read before it
            // stays in place.
            AppLogger.logException("onCreate", e, "MediaMenuActivity", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            View viewInflate = layoutInflater.inflate(R.layout.media_video_list_main, viewGroup, false);
            this.rootView = viewInflate;
            // A fresh list on each view creation keeps a recreated view from appending to the
            // items of the previous one, since loadVideoFiles only adds.
            this.videoItems = new ArrayList<>();
            this.recyclerView = (RecyclerView) viewInflate.findViewById(R.id.rv_MediaVideoList);
            // Loading runs on the calling thread: the folder scan, every MediaPlayer prepare and
            // the database checks finish before the view is returned.
            loadVideoFiles(this.mediaFiles);
            updateFooter();
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "MediaMenuActivity", true);
        }
        // rootView is returned even after a caught failure; if inflation failed it keeps its
        // previous value, which is null on first creation.
        return this.rootView;
    }
    /**
     * The video list's handler: a row tap (app.ui2.StartVideoClickListener) plays the video from
     * this fragment, which gets the result.
     */
    public static final class MediaActionListener implements MediaListener {
        /**
         * Reference back to the fragment that created this listener in setVideoAdapter.
         */
        public final MediaVideoListFragment fragment;

        public MediaActionListener(MediaVideoListFragment fragment) {
            this.fragment = fragment;
        }
    }
}

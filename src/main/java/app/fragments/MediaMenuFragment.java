/*
 * Shows a list of product images, filtered by the current customer's hierarchy and category codes.
 * onCreate reads a list of media file pairs and a media level from the fragment arguments.
 * onCreateView inflates the layout, builds the click listener and calls loadMediaFiles, which
 * fills mediaItems and binds it to the RecyclerView through MediaImageAdapter. Images come first
 * from the "Product Images" folder under the app's external files directory, and the argument
 * pairs are used only when that scan keeps nothing. Each candidate is kept only if its
 * underscore-separated name passes the DbCommon checks, and a footer shows how many were kept.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.StringPair;
import app.sales.CustomerRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment keeps its views, listener and item list in public fields, so everything it reads
 * must be set before onCreateView runs loadMediaFiles.
 */
public class MediaMenuFragment extends Fragment {
    public View rootView;
    public RecyclerView mediaRecyclerView;
    public MediaClickListener mediaEventHandler;
    /**
     * Level 0 is the only level that applies the customer hierarchy and category filter; any other
     * level checks only whether the media is in effect.
     */
    public static final int MEDIA_LEVEL_ROOT = 0;
    public int mediaLevel = MEDIA_LEVEL_ROOT;
    /**
     * Each pair's first value is a file path whose extension is tested, and its second value is a
     * base name in the code_description form; it is read only by the fallback in loadMediaFiles.
     */
    public ArrayList<StringPair> mediaFiles;

    /**
     * Keys of every row map in mediaItems: index 0 holds the display file name and index 1 holds
     * the absolute path.
     */
    public final String[] columnKeys = {
            "Name", "FullPath"
    };

    /**
     * Rows handed to MediaImageAdapter; loadMediaFiles only appends, so the list must be emptied
     * before each load.
     */
    public ArrayList<HashMap<String, String>> mediaItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while reading arguments is logged, and the fields keep their defaults:
        // mediaFiles stays null and mediaLevel stays at the root level.
        try {
            // Retrieve arguments if present
            Bundle args = getArguments();
            if (args != null) {
                mediaFiles = args.getParcelableArrayList("arg_MediaFilesList");
                // Bundle.getInt returns 0 when the key is absent, which equals MEDIA_LEVEL_ROOT,
                // so a bundle without a level behaves like the root level.
                mediaLevel = args.getInt("arg_MediaLevel");
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "MediaMenuActivity", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment host attaches the returned view itself.
            rootView = inflater.inflate(R.layout.media_images_list_main, container, false);
            // Resetting the list here means a recreated view, for example after a back-stack
            // return, starts empty; otherwise old rows would be duplicated and the fallback test
            // for an empty list would never pass.
            mediaItems = new ArrayList<HashMap<String, String>>();
            //init views
            mediaRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_MediaImagesList);
            //Init handlers
            try {
                // This has its own try so a failed listener does not stop the list from loading;
                // the adapter then receives whatever value the field already held, null on first
                // creation.
                mediaEventHandler = new MediaClickListener(this);
            } catch (Exception ex) {
                AppLogger.logException("setEventHandler", ex, "MediaMenuActivity", true);
            }
            // The field is passed as the argument, and inside loadMediaFiles the parameter of the
            // same name shadows it.
            loadMediaFiles(mediaFiles);//load product media;
            return rootView;
        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "MediaMenuActivity", true);
            // On any failure the fragment supplies no view, so nothing is shown.
            return null;
        }
    }

    public final void loadMediaFiles(ArrayList<StringPair> mediaFiles) {

        // Step 1:  loadImagesFileData;
        try {
            // The File returned by getExternalFilesDir is concatenated as its path string, giving
            // the app-specific external folder plus "/Product Images".
            String DirPath = getContext().getExternalFilesDir("") + "/Product Images";
            String[] imgExtentions = {"jpg", "jpeg", "png", "gif"};
            String extension = "";

            // Create the target folder if not exist
            File targetFolder = new File(DirPath);
            // mkdir creates only the last folder and its result is ignored; if creation fails,
            // listFiles below returns null and is handled there.
            if (!targetFolder.exists()) {
                targetFolder.mkdir();
            }
            // Create the folder paths and list media files in the directory
            File[] imagesfiles = new File(DirPath).listFiles();
            // listFiles returns null when the path is not a readable directory; an empty array
            // lets the loop simply do nothing.
            if (imagesfiles == null) {
                imagesfiles = new File[0];
            }
            for (File imageFile : imagesfiles) {

                // Read files from sd card
                String imgPath = imageFile.getAbsolutePath();
                for (int i = 0; i < imgExtentions.length; i++) {
                    // The extension is whatever follows the last dot. For "/…/Product
                    // Images/A12_Shelf.PNG" it is "PNG", which matches "png" ignoring case; a path
                    // with no dot yields the whole path, which matches no entry.
                    extension = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                    if (extension.equalsIgnoreCase(imgExtentions[i])) {
                        HashMap<String, String> imageData = new HashMap<String, String>();

                        String fileName = imageFile.getName();
                        imageData.put(columnKeys[0], fileName);
                        imageData.put(columnKeys[1], imageFile.getAbsolutePath());

                        // This strips the extension and the folder prefix, so "/…/Product
                        // Images/A12_Shelf.png" becomes "A12_Shelf"; a dot is known to exist
                        // because the extension matched.
                        String strFileName = imageFile.toString().substring(0, imageFile.toString().lastIndexOf('.')).replace(DirPath + "/", "");
                        // Image files with no underscore are dropped, because the code and
                        // description cannot be split from their names.
                        if (strFileName.contains("_")) {
                            //Image names are seperated by underscore such as. HierarchyCode_HierarchyName | CategoryCode_CategoryName
                            String hierarchyCode = strFileName.substring(0, strFileName.lastIndexOf('_'));
                            // The split is at the last underscore, so "H1_A_Front" gives code
                            // "H1_A" and description "Front".
                            String hierarchyDesc = strFileName.replace(hierarchyCode + "_", "");
                            if (mediaLevel == MEDIA_LEVEL_ROOT) {
                                // An empty map means no mapping row exists for this image, so at
                                // the root level the image is not shown.
                                HashMap<String, String> hierarchyDetails = DbCommon.getMediaMappingHierarchy(hierarchyCode, mediaLevel, hierarchyDesc);
                                // Every one of HierarchyCode and CategoryCode1 to CategoryCode10
                                // must pass. A value that is empty or the text "null" matches any
                                // customer. Otherwise the customer's hierarchy code must contain
                                // it as a substring, or the customer's category code must be
                                // non-zero and equal to its parsed integer. For example, a mapping
                                // CategoryCode3 of "7" passes for a customer code of 7 and fails
                                // for 0. A non-numeric value throws NumberFormatException, which
                                // ends the whole load in the outer catch. isMediaInEffect is
                                // called last, so it runs only after every code check passes.
                                if (hierarchyDetails.size() > 0) {
                                    //Add images that are not specific to hierarchy or specific to hierarchy but selected.
                                    if (((hierarchyDetails.get("HierarchyCode").equalsIgnoreCase("null") || hierarchyDetails.get("HierarchyCode").equals("")) || (CustomerRepository.getHierarchyCode() != null && CustomerRepository.getHierarchyCode().contains(hierarchyDetails.get("HierarchyCode")))) &&
                                            ((hierarchyDetails.get("CategoryCode1").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode1").equals("")) || (CustomerRepository.getCategoryCode1() != 0 && CustomerRepository.getCategoryCode1() == Integer.valueOf(hierarchyDetails.get("CategoryCode1")))) &&
                                            ((hierarchyDetails.get("CategoryCode2").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode2").equals("")) || (CustomerRepository.getCategoryCode2() != 0 && CustomerRepository.getCategoryCode2() == Integer.valueOf(hierarchyDetails.get("CategoryCode2")))) &&
                                            ((hierarchyDetails.get("CategoryCode3").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode3").equals("")) || (CustomerRepository.getCategoryCode3() != 0 && CustomerRepository.getCategoryCode3() == Integer.valueOf(hierarchyDetails.get("CategoryCode3")))) &&
                                            ((hierarchyDetails.get("CategoryCode4").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode4").equals("")) || (CustomerRepository.getCategoryCode4() != 0 && CustomerRepository.getCategoryCode4() == Integer.valueOf(hierarchyDetails.get("CategoryCode4")))) &&
                                            ((hierarchyDetails.get("CategoryCode5").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode5").equals("")) || (CustomerRepository.getCategoryCode5() != 0 && CustomerRepository.getCategoryCode5() == Integer.valueOf(hierarchyDetails.get("CategoryCode5")))) &&
                                            ((hierarchyDetails.get("CategoryCode6").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode6").equals("")) || (CustomerRepository.getCategoryCode6() != 0 && CustomerRepository.getCategoryCode6() == Integer.valueOf(hierarchyDetails.get("CategoryCode6")))) &&
                                            ((hierarchyDetails.get("CategoryCode7").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode7").equals("")) || (CustomerRepository.getCategoryCode7() != 0 && CustomerRepository.getCategoryCode7() == Integer.valueOf(hierarchyDetails.get("CategoryCode7")))) &&
                                            ((hierarchyDetails.get("CategoryCode8").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode8").equals("")) || (CustomerRepository.getCategoryCode8() != 0 && CustomerRepository.getCategoryCode8() == Integer.valueOf(hierarchyDetails.get("CategoryCode8")))) &&
                                            ((hierarchyDetails.get("CategoryCode9").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode9").equals("")) || (CustomerRepository.getCategoryCode9() != 0 && CustomerRepository.getCategoryCode9() == Integer.valueOf(hierarchyDetails.get("CategoryCode9")))) &&
                                            ((hierarchyDetails.get("CategoryCode10").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode10").equals("")) || (CustomerRepository.getCategoryCode10() != 0 && CustomerRepository.getCategoryCode10() == Integer.valueOf(hierarchyDetails.get("CategoryCode10")))) &&
                                            DbCommon.isMediaInEffect(hierarchyCode, mediaLevel, hierarchyDesc)) {
                                        //Check if media is In-Effect for the product.
                                        mediaItems.add(imageData);
                                    }
                                }
                            } else {
                                // Below the root level there is no mapping or customer check, only
                                // the in-effect test.
                                if (DbCommon.isMediaInEffect(hierarchyCode, mediaLevel, hierarchyDesc)) {
                                    //Check if media is In-Effect for the product.
                                    mediaItems.add(imageData);
                                }
                            }
                        }
                        // The first matching extension ends the inner loop, so each file is
                        // handled at most once.
                        break;
                    }
                }
            }

            // The argument list is used only when the folder scan kept no image, whether the
            // folder was empty or every image was filtered out.
            if(mediaItems==null || mediaItems.size()==0) {
                for (StringPair file : mediaFiles) {
                    // Pairs are skipped early when the base name has no underscore, since the code
                    // and description split below needs one.
                    if (!file.getSecond().contains("_")) {
                        continue;
                    }
                    //Fall back to the media files passed in the arguments
                    for (int i = 0; i < imgExtentions.length; i++) {
                        extension = imgExtentions[i];
                        // The extension test uses the path in the first value, while the name
                        // pieces come from the second value.
                        if (file.getFirst().substring(file.getFirst().lastIndexOf(".") + 1).equalsIgnoreCase(extension)) {
                            HashMap<String, String> imageData = new HashMap<String, String>();

                            String fileExtension = file.getFirst().substring(file.getFirst().lastIndexOf("."));
                            // fileExtension keeps its leading dot. A pair ("/x/img.jpg",
                            // "H1_Front") therefore gives the display name "H1_Front.jpg", code
                            // "H1" and description "Front", while the stored path stays
                            // "/x/img.jpg".
                            String fileName = file.getSecond() + fileExtension;

                            //Image names are seperated by underscore such as. HierarchyCode_HierarchyName | CategoryCode_CategoryName
                            String hierarchyCode = file.getSecond().substring(0, file.getSecond().lastIndexOf('_'));
                            String hierarchyDesc = file.getSecond().replace(hierarchyCode + "_", "");

                            imageData.put(columnKeys[0], fileName);
                            imageData.put(columnKeys[1], file.getFirst());

                            // These are the same level rules and code checks as in the folder
                            // scan, so both sources filter alike.
                            if (mediaLevel == MEDIA_LEVEL_ROOT) {
                                HashMap<String, String> hierarchyDetails = DbCommon.getMediaMappingHierarchy(hierarchyCode, mediaLevel, hierarchyDesc);
                                if (hierarchyDetails.size() > 0) {
                                    //Add images that are not specific to hierarchy or specific to hierarchy but selected.
                                    if (((hierarchyDetails.get("HierarchyCode").equalsIgnoreCase("null") || hierarchyDetails.get("HierarchyCode").equals("")) || (CustomerRepository.getHierarchyCode() != null && CustomerRepository.getHierarchyCode().contains(hierarchyDetails.get("HierarchyCode")))) &&
                                            ((hierarchyDetails.get("CategoryCode1").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode1").equals("")) || (CustomerRepository.getCategoryCode1() != 0 && CustomerRepository.getCategoryCode1() == Integer.valueOf(hierarchyDetails.get("CategoryCode1")))) &&
                                            ((hierarchyDetails.get("CategoryCode2").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode2").equals("")) || (CustomerRepository.getCategoryCode2() != 0 && CustomerRepository.getCategoryCode2() == Integer.valueOf(hierarchyDetails.get("CategoryCode2")))) &&
                                            ((hierarchyDetails.get("CategoryCode3").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode3").equals("")) || (CustomerRepository.getCategoryCode3() != 0 && CustomerRepository.getCategoryCode3() == Integer.valueOf(hierarchyDetails.get("CategoryCode3")))) &&
                                            ((hierarchyDetails.get("CategoryCode4").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode4").equals("")) || (CustomerRepository.getCategoryCode4() != 0 && CustomerRepository.getCategoryCode4() == Integer.valueOf(hierarchyDetails.get("CategoryCode4")))) &&
                                            ((hierarchyDetails.get("CategoryCode5").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode5").equals("")) || (CustomerRepository.getCategoryCode5() != 0 && CustomerRepository.getCategoryCode5() == Integer.valueOf(hierarchyDetails.get("CategoryCode5")))) &&
                                            ((hierarchyDetails.get("CategoryCode6").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode6").equals("")) || (CustomerRepository.getCategoryCode6() != 0 && CustomerRepository.getCategoryCode6() == Integer.valueOf(hierarchyDetails.get("CategoryCode6")))) &&
                                            ((hierarchyDetails.get("CategoryCode7").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode7").equals("")) || (CustomerRepository.getCategoryCode7() != 0 && CustomerRepository.getCategoryCode7() == Integer.valueOf(hierarchyDetails.get("CategoryCode7")))) &&
                                            ((hierarchyDetails.get("CategoryCode8").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode8").equals("")) || (CustomerRepository.getCategoryCode8() != 0 && CustomerRepository.getCategoryCode8() == Integer.valueOf(hierarchyDetails.get("CategoryCode8")))) &&
                                            ((hierarchyDetails.get("CategoryCode9").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode9").equals("")) || (CustomerRepository.getCategoryCode9() != 0 && CustomerRepository.getCategoryCode9() == Integer.valueOf(hierarchyDetails.get("CategoryCode9")))) &&
                                            ((hierarchyDetails.get("CategoryCode10").equalsIgnoreCase("null") || hierarchyDetails.get("CategoryCode10").equals("")) || (CustomerRepository.getCategoryCode10() != 0 && CustomerRepository.getCategoryCode10() == Integer.valueOf(hierarchyDetails.get("CategoryCode10")))) &&
                                            DbCommon.isMediaInEffect(hierarchyCode, mediaLevel, hierarchyDesc)) {
                                        //Check if media is In-Effect for the product.
                                        mediaItems.add(imageData);
                                    }
                                }
                            } else {
                                if (DbCommon.isMediaInEffect(hierarchyCode, mediaLevel, hierarchyDesc)) {
                                    //Check if media is In-Effect for the product.
                                    mediaItems.add(imageData);
                                }
                            }
                            // Stop after the first matching extension so a pair adds at most one
                            // row.
                            break;
                        }
                    }
                }
            }
            //Step 2: Load Adapter;
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter receives the same mediaItems list object. The footer count below is read
            // after both passes and equals the number of rows shown.
            mediaRecyclerView.setAdapter(new MediaImageAdapter(getActivity(), mediaEventHandler, mediaItems));
            //Total Images Count
            (((TextView) rootView.findViewById(R.id.tvTotalImagesCount))).setText(getString(R.string.FooterText_TotalImages) + " " + mediaItems.size());
        } catch (Exception ex) {
            // Any exception in either step lands here; the adapter and footer are then left as
            // they were before this call.
            AppLogger.logError("loadImagesFileData", ex, "MediaMenuActivity");
        }
    }
}

/*
 * Lets the user walk the device file system in a list and pick a file, returning its path to the
 * calling activity. onCreate loads an extension-to-MIME map from an XML resource and picks a start
 * directory: the app's external files folder, a directory taken from the intent's data URI, or the
 * saved state. browseTo either lists a directory through refreshList or, for a file, ends the
 * activity with the path as its result. refreshList rebuilds the shared entry lists and installs a
 * click listener that feeds taps back into browseTo. stepsBack counts directories entered by
 * tapping, so back climbs that many levels before the activity closes.
 */
package com.evdenor.xnappsalesng.chat.filemanager;

import app.logging.AppLogger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.features.ComponentHolder;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;
import filelist.FileEntry;
import filelist.FileListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatAttachment extends BaseNavigationActivity {

    /**
     * contextText and contextFile are only written to and read back from the saved instance state
     * in this class.
     */
    public String contextText;
    public File contextFile = new File("");

    /**
     * 1 by default, 2 for action.PICK_FILE, 3 for action.PICK_DIRECTORY; browseTo returns a tapped
     * file only in modes 1 and 3, so in mode 2 file taps do nothing.
     */
    public int pickMode;
    /**
     * Number of directories entered by tapping and not yet left; back and OnBack go up one level
     * while it is above zero.
     */
    public int stepsBack;

    /**
     * refreshList clears and refills all four lists on every listing; entries is the concatenation
     * the adapter shows and the click listener indexes, in the order rootFolders, folders, files.
     */
    public final ArrayList entries = new ArrayList();
    public final ArrayList folders = new ArrayList();
    public final ArrayList files = new ArrayList();
    public final ArrayList rootFolders = new ArrayList();

    /**
     * Replaced by browseTo before any listing; the click listener builds tapped paths from it.
     */
    public File currentDirectory = new File("");
    public String rootPath = "";
    public ComponentHolder mimeTypes;
    public ListView listView;


    /**
     * Called from inside onCreate's try block, so a parse or read failure rethrown here skips the
     * rest of onCreate, leaving rootPath empty and nothing listed.
     */
    public void loadMimeTypes() {
        XmlResourceParser inParser = this.getResources().getXml(R.xml.mimetypes);

        try {
            // Each <type extension=".x" mimetype="..."/> becomes one entry of the extension map.
            mimeTypes = new ComponentHolder(10);
            Map<String, String> mimeTypeMap = (Map<String, String>) mimeTypes.registry;
            for (int event = inParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = inParser.next()) {
                if (event == XmlPullParser.START_TAG && "type".equals(inParser.getName()))
                    mimeTypeMap.put(inParser.getAttributeValue(null, "extension"), inParser.getAttributeValue(null, "mimetype"));
            }
        } catch (XmlPullParserException e) {
            AppLogger.logException("getMimeTypes : XmlPullParserException", e, this.getClass().getSimpleName(), true);

            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            AppLogger.logException("getMimeTypes : IOException", e, this.getClass().getSimpleName(), true);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            // Closes the resource parser on success and on both failure paths.
            inParser.close();
        }
    }


    public void browseTo(final File aDirectory) {

        try {
            // Any path that is not a directory, including one that does not exist, takes the file
            // branch.
            if (aDirectory.isDirectory()) {

                currentDirectory = aDirectory;
                refreshList();

            } else {
                if (pickMode == 1 || pickMode == 3) {

                    // The caller receives the chosen path in the filePath extra together with
                    // RESULT_OK.
                    Intent myIntent = new Intent();

                    myIntent.putExtra("filePath", aDirectory.toString());

                    setResult(RESULT_OK, myIntent);
                    finish();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("browseTo", e, this.getClass().getSimpleName(), true);
        }

    }


    /**
     * Appends elements to target in order; an exception part way through is logged and leaves
     * target holding the elements copied before it.
     */
    public void addAllElements(ArrayList<FileEntry> target, ArrayList<FileEntry> elements) {

        try {
            int cnt = elements.size();
            for (int deCnt = 0; deCnt < cnt; deCnt++) {
                target.add((FileEntry) elements.get(deCnt));
            }
        } catch (Exception e) {
            AppLogger.logException("addAllElements", e, this.getClass().getSimpleName(), true);
        }
    }


    public void refreshList() {

        try {
            AppLogger.trace("refreshList", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            // listFiles gives null when currentDirectory is not a readable directory, in which
            // case all lists stay empty and the no-files label is shown.
            File[] files = null;

            files = currentDirectory.listFiles();

            entries.clear();
            folders.clear();
            this.files.clear();
            rootFolders.clear();

            // Carries over between loop iterations: addEntry returns it updated, and a root-folder
            // entry is built with whatever value it holds at that point, null when it is the first
            // entry.
            Drawable currentIcon = null;

            if (files != null) {

                for (File aFile : files) {


                    if (aFile.isDirectory()) {

                        currentIcon = addEntry(aFile, currentIcon);

                    } else {

                        String intentToBeFired = Intent.ACTION_VIEW;

                        // get the file type
                        String fname = aFile.getName();

                        // get extension of the file to be opened/shared
                        String fileExt;
                        if (fname == null) {
                            fileExt = null;
                        } else {
                            // The extension keeps its dot and only the last dot counts, e.g.
                            // report.tar.gz gives .gz; a name without a dot gives an empty string.
                            int dotIndex = fname.lastIndexOf(".");
                            fileExt = dotIndex >= 0 ? fname.substring(dotIndex) : "";
                        }

                        // get mime type of the extension of the file & sent it with intent created
                        String mimeType = (String) ((Map) mimeTypes.registry).get(fileExt);

                        try {

                            final PackageManager packageManager = this.getPackageManager();
                            Intent test = new Intent(intentToBeFired);
                            test.setType(mimeType);

                            // Looks for activities that can view this MIME type; the first match's
                            // icon stands for the file, otherwise the generic file icon is used
                            // below.
                            List list = packageManager.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
                            if (list != null && list.size() > 0) {

                                ResolveInfo ri = (ResolveInfo) list.get(0);
                                currentIcon = ri.loadIcon(packageManager);
                            }
                            else {

                                currentIcon = null;

                            }

                        } catch (Exception e) {
                            AppLogger.logException("addAllElements", e, this.getClass().getSimpleName(), true);
                            currentIcon = null;
                        }

                        if (currentIcon == null) {
                            currentIcon = this.getResources().getDrawable(R.drawable.icon_file);
                        }
                        FileEntry item = new FileEntry(aFile.getName(), currentIcon);
                        this.files.add(item);
                    }

                }
            }

            // Sorting uses FileEntry's natural ordering; rootFolders is left unsorted and placed
            // ahead of both groups.
            Collections.sort(folders);
            Collections.sort(this.files);

            addAllElements(entries, rootFolders);
            addAllElements(entries, folders);
            addAllElements(entries, this.files);

            // A new adapter is created on each refresh over the same entries list object.
            FileListAdapter fileList = new FileListAdapter(this);
            fileList.listItems = entries;
            listView.setAdapter(fileList);

            if (fileList.getCount() == 0) {
                findViewById(R.id.tvNoFiles).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tvNoFiles).setVisibility(View.GONE);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Rebuilds the full path from the current directory and the entry name; the
                    // separator check avoids a double slash at the root, e.g. / plus sdcard gives
                    // /sdcard.
                    final String filePath = currentDirectory.getAbsolutePath();
                    final String fileName = ((FileEntry) entries.get(position)).name;
                    final String separator = filePath.endsWith("/") ? "" : "/";
                    File clickedFile = new File(filePath + separator + fileName);
                    // Only directories count toward stepsBack, since a file tap either finishes
                    // the activity or does nothing.
                    if (clickedFile.isDirectory()) {
                        stepsBack++;
                    }
                    browseTo(clickedFile);

                }
            });
        } catch (Exception e) {
            AppLogger.logException("refreshList", e, this.getClass().getSimpleName(), true);
        }

    }


    // returns the icon that carries over to the next entry of the listing
    private Drawable addEntry(final File aFile, Drawable currentIcon) {
        // Folders other than the root always get the folder icon, which is also what the caller
        // gets back.
        FileEntry item = null;

        // Only the entry whose absolute path equals rootPath (without its trailing "/") goes to
        // rootFolders, listed ahead of all other folders.
        if (aFile.getAbsolutePath().equals(new File(rootPath).getAbsolutePath())) {

            item = new FileEntry(aFile.getName(), currentIcon);
            rootFolders.add(item);
        } else {

            currentIcon = getResources().getDrawable(R.drawable.ic_launcher_folder);

            item = new FileEntry(aFile.getName(), currentIcon);
            folders.add(item);
        }

        return currentIcon;
    }


    public void upOneLevel() {
        try {
            // stepsBack never goes below zero; at the file-system root getParent is null, so the
            // listing stays put while the count still drops.
            if (stepsBack > 0) stepsBack--;
            if (currentDirectory.getParent() != null) {
                browseTo(currentDirectory.getParentFile());
            }
        } catch (Exception e) {
            AppLogger.logException("upOneLevel", e, this.getClass().getSimpleName(), true);

        }
    }

    /**
     * Same rule as the back key in onKeyDown, but finishes the activity itself once no steps
     * remain.
     */
    public void OnBack(View view) {

        if (stepsBack > 0) {
            upOneLevel();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_filelist);
        try {
            AppLogger.trace("onCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            setActionBar(null, "File List", 0, 0);

            listView = (ListView) findViewById(R.id.lvchatfile);


            loadMimeTypes();

            try {
                // External storage root plus the app-specific files folder, kept with a trailing
                // slash; addEntry compares listed folders against it and it becomes the default
                // start directory.
                this.rootPath = Environment.getExternalStorageDirectory() + "/Android/Data/com.evdenor.xnappsalesng/files/";
            } catch (Exception e) {
                AppLogger.logException("getSdCardPath", e, this.getClass().getSimpleName(), true);

            }

            File startDir = null;

            this.pickMode = 1;

            final Intent startingIntent = getIntent();

            String mode = startingIntent.getAction();

            // Fallback start directory, used only if rootPath is empty.
            startDir = new File("/");

            if (!TextUtils.isEmpty(this.rootPath)) {
                startDir = new File(this.rootPath);


            }

            pickMode = 1;
            if (mode != null) {
                if (mode.equals("action.PICK_FILE")) {
                    pickMode = 2;
                } else if (mode.equals("action.PICK_DIRECTORY")) {
                    pickMode = 3;
                }
            }

            File uriFile = null;

            // Only a file: URI is reduced to its path; any other URI string is taken as a path
            // unchanged and becomes the start directory only if it names an existing directory.
            final Uri shareURI = startingIntent.getData();
            if (shareURI != null) {
                String fileStr = shareURI.toString();
                if (fileStr.startsWith("file://")) {
                    fileStr = shareURI.getPath();
                }

                uriFile = new File(fileStr);
            }


            if (uriFile != null) {
                // Example: a file URI for .../files/a.txt gives the parent .../files, which
                // becomes startDir if it exists as a directory.
                if (!uriFile.isDirectory()) {
                    // if URI does not point to a directory, move to the parent dir.
                    final String name = uriFile.getName();
                    final String filePath = uriFile.getAbsolutePath();
                    final int cutPoint = filePath.length() - name.length();
                    String parentPath = filePath.substring(0, cutPoint);
                    if (parentPath.endsWith("/")) {
                        parentPath = parentPath.substring(0, parentPath.length() - 1);
                    }
                    uriFile = new File(parentPath);
                }

                if (uriFile.isDirectory()) {
                    startDir = uriFile;
                }
            }

            final String title = startingIntent.getStringExtra("extra.TITLE");
            if (title != null) {
                setTitle(title);
            }

            stepsBack = 0;

            // Saved state overrides the intent and rootPath, restoring the directory, context
            // values and step count written by onSaveInstanceState.
            if (savedInstanceState != null) {
                startDir = new File(savedInstanceState.getString("current_directory"));
                contextFile = new File(savedInstanceState.getString("context_file"));
                contextText = savedInstanceState.getString("context_text");
                stepsBack = savedInstanceState.getInt("steps_back");
            }


            browseTo(startDir);
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            AppLogger.trace("onSaveInstanceState", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            // Keys must match those read back in onCreate.
            outState.putString("current_directory", currentDirectory.getAbsolutePath());
            outState.putString("context_file", contextFile.getAbsolutePath());
            outState.putString("context_text", contextText);
            outState.putInt("steps_back", stepsBack);
        } catch (Exception e) {
            AppLogger.logException("onSaveInstanceState", e, this.getClass().getSimpleName(), true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Consumes the back key only while there are levels to climb; otherwise the default
            // handling runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && stepsBack > 0) {

                upOneLevel();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, this.getClass().getSimpleName(), true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.chat_actvity_layout;
    }

}

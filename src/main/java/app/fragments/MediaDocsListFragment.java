/*
 * Builds the list of product documents shown in this fragment's RecyclerView. onCreate reads a
 * list of path/name pairs and a media level from the fragment arguments. onCreateView inflates the
 * layout, creates a DocumentOpenListener for this fragment and then calls loadDocFileData, which
 * needs rootView and docsList to be set first. loadDocFileData scans the app's external "Product
 * Docs" folder for document files whose names split into a media type code and a media code. It
 * keeps those that pass the mapping rules checked against the static codes in CustomerRepository
 * and DbCommon.isMediaInEffect. Only when that scan keeps nothing does it fall back to the
 * argument list, and it then fills the footer count and hands the rows to a MediaDocAdapter.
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

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.StringPair;
import app.sales.CustomerRepository;
import app.ui2.MediaDocAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaDocsListFragment extends Fragment {

	/**
	 * Set in onCreateView; loadDocFileData reads the footer count view from it, so the load must
	 * not run before the view exists.
	 */
	public View rootView;
	public RecyclerView docsList;
	/**
	 * Path/name pairs from the "arg_MediaFilesList" argument, used only as the fallback source in
	 * loadDocFileData; null when the fragment has no arguments.
	 */
	public ArrayList<StringPair> mediaFiles;
	/**
	 * Map keys for every row: index 0 holds the display name and index 1 the absolute path, and
	 * both are put on a row before it is filtered.
	 */
	public final String[] columnKeys = new String[]{"Name","FullPath"};
	/**
	 * Rows handed to the adapter; onCreateView replaces the list so that a recreated view does not
	 * repeat rows from an earlier load.
	 */
	public ArrayList<HashMap<String, String>> docRows = new ArrayList<HashMap<String, String>>();
	/**
	 * Zero selects the full mapping-rule check, while any other value only asks
	 * DbCommon.isMediaInEffect. It stays 0 without arguments, and getInt also gives 0 for a
	 * missing key.
	 */
	public int mediaLevel =0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (getArguments() != null) {
				mediaFiles = getArguments().
						getParcelableArrayList("arg_MediaFilesList");

				mediaLevel = getArguments().
						getInt("arg_MediaLevel");
			}


		} catch (Exception ex){
			AppLogger.logException("onCreate", ex,
					"MediaMenuActivity", true);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(R.layout.media_docs_list_main, container, false);
			docRows = new ArrayList<>();
			docsList = rootView.findViewById(R.id.rv_MediaDocsList);

			try {
				// A failure here is logged on its own so the list still loads, with eventHandler
				// left as it was (null on first creation).
				eventHandler = new DocumentOpenListener(this);
			} catch (Exception ex) {
				AppLogger.logException("setEventHandler", ex, getClass().getSimpleName(), true);
			}

			// Must come after the lookups above, because loadDocFileData writes into rootView and
			// docsList.
			loadDocFileData(mediaFiles);


			return rootView;

		} catch (Exception ex){
			AppLogger.logException("onCreateView", ex,
					"MediaMenuActivity", true);
		}

		// Reached only when inflating or a lookup throws, leaving the fragment without a view.
		return null;
	}

	public DocumentOpenListener eventHandler;
	public final void loadDocFileData(ArrayList<StringPair> paths) {
		try {
			// Order matters for the fallback: only index 0, "pdf", is accepted from the argument
			// list, while the folder scan tries all six.
			String[] documentFileExtensions = new String[]{"pdf", "doc", "docx", "xls", "xlsx", "txt"};
			String directoryPath = getContext()
					.getExternalFilesDir("") + "/Product Docs";

			File f = new File(directoryPath);
			final String[] keys = columnKeys;

			// The mkdir result is not checked; if the folder still cannot be made, listFiles
			// returns null, which becomes an empty array below, and the scan finds nothing.
			if (!f.exists()) {
				f.mkdir();
			}

			File dir = new File(directoryPath);
			File[] docFiles = dir.listFiles();
			if (docFiles == null) {
				docFiles = new File[0];
			}
			for (File item : docFiles) {
				final String fileAbsPath = item.getAbsolutePath();
				// Tries the six extensions in turn; since they are distinct and compared whole, at
				// most one can match a given file.
				nextItem:
				for (int docCount = 0; docCount < 6; docCount++) {
					// Takes the text after the last dot; a name with no dot gives -1 + 1 = 0, so
					// the whole path is compared and never matches.
					final String fileExtension = fileAbsPath.substring(fileAbsPath.lastIndexOf(".") + 1);
					if (fileExtension.equalsIgnoreCase(documentFileExtensions[docCount])) {
						HashMap<String, String> row = new HashMap<>();

						String fileName = item.getName();

						row.put(keys[0], fileName);
						row.put(keys[1], item.getAbsolutePath());

						// Strips the extension and the folder prefix, e.g. ".../Product
						// Docs/PROMO_07.pdf" becomes "PROMO_07".
						String fileNameDocCodes = item.toString().substring(0, item.toString().lastIndexOf('.')).replace(directoryPath + "/", "");

						// Files whose base name has no underscore are never listed.
						if (fileNameDocCodes.contains("_")) {
							// Splits at the last underscore: "PROMO_07" gives type "PROMO" and
							// code "07", and "A_B_C" gives "A_B" and "C".
							String mediaTypeCode = fileNameDocCodes.substring(0, fileNameDocCodes.lastIndexOf('_'));
							String mediaCode = fileNameDocCodes.replace(mediaTypeCode + "_", "");

							if(mediaLevel == 0) {
								// An empty map means no rule exists, and the file is left out at
								// level 0. A non-empty map must hold every key read below, since a
								// missing key returns null and the resulting exception ends the
								// whole load in the outer catch.
								HashMap<String, String> mediaMappedHierarchy = DbCommon.getMediaMappingHierarchy(mediaTypeCode,mediaLevel,mediaCode);
								// Remaining checks are skipped once one mapping rule fails
								boolean matchHierarchy = true;
								if(mediaMappedHierarchy.size() > 0){
									// A rule value of "null" in any case, or an empty string,
									// means the rule is unset and passes.
									if (!mediaMappedHierarchy.get("HierarchyCode").equalsIgnoreCase("null")) {
										if(!mediaMappedHierarchy.get("HierarchyCode").equals("")) {
											// The customer's hierarchy code must contain the
											// mapped code; a null customer code fails any rule
											// that is set.
											if (CustomerRepository.hierarchyCode == null || !CustomerRepository.hierarchyCode
													.contains(mediaMappedHierarchy.get("HierarchyCode"))) {
												matchHierarchy = false;
											}
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode1").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode1").equals("")){
											// A category rule needs the customer's code to be
											// non-zero and equal to the mapped number, e.g. a
											// mapped "12" passes only when categoryCode1 is 12. A
											// non-numeric value makes Integer.valueOf throw,
											// ending the whole load in the outer catch.
											if(CustomerRepository.categoryCode1 == 0 ||
													CustomerRepository.categoryCode1 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode1")))
												matchHierarchy = false;
										}
									}
									// CategoryCode2 through CategoryCode10 repeat the same test
									// against the matching CustomerRepository field.
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode2").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode2").equals("")){
											if(CustomerRepository.categoryCode2 == 0 ||
													CustomerRepository.categoryCode2 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode2")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode3").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode3").equals("")){
											if(CustomerRepository.categoryCode3 == 0 ||
													CustomerRepository.categoryCode3 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode3")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode4").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode4").equals("")){
											if(CustomerRepository.categoryCode4 == 0 ||
													CustomerRepository.categoryCode4 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode4")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode5").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode5").equals("")) {
											if (CustomerRepository.categoryCode5 == 0 ||
													CustomerRepository.categoryCode5 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode5")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode6").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode6").equals("")){
											if(CustomerRepository.categoryCode6 == 0 ||
													CustomerRepository.categoryCode6 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode6")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode7").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode7").equals("")){
											if(CustomerRepository.categoryCode7 == 0 ||
													CustomerRepository.categoryCode7 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode7")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode8").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode8").equals("")) {
											if (CustomerRepository.categoryCode8 == 0 ||
													CustomerRepository.categoryCode8 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode8")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode9").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode9").equals("")){
											if(CustomerRepository.categoryCode9 == 0 ||
													CustomerRepository.categoryCode9 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode9")))
												matchHierarchy = false;
										}
									}
									if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode10").equalsIgnoreCase("null")){
										if(!mediaMappedHierarchy.get("CategoryCode10").equals("")){
											if(CustomerRepository.categoryCode10 == 0 ||
													CustomerRepository.categoryCode10 !=
															Integer.valueOf(mediaMappedHierarchy.get("CategoryCode10")))
												matchHierarchy = false;
										}
									}

									// Passing every mapping rule is not enough: the media must
									// also be in effect according to DbCommon.isMediaInEffect.
									if(matchHierarchy){
										boolean isInQBSRule = false;
										isInQBSRule = DbCommon.isMediaInEffect(mediaTypeCode, mediaLevel, mediaCode);
										if(isInQBSRule)
											docRows.add(row);
									}
								}
							} else {
								// Levels other than 0 skip the mapping rules; the break only ends
								// the extension loop early, because no other extension could
								// match.
								if(DbCommon.isMediaInEffect(mediaTypeCode,mediaLevel,mediaCode)){
									docRows.add(row);
									break nextItem;
								}
							}
						}
					}
				}
			}

			// The argument list is used only when the folder scan kept no rows, so a single kept
			// folder file hides every argument entry. A null list throws here and is logged,
			// leaving the count and adapter unset.
			if(docRows == null || docRows.size() == 0){
				for(StringPair doc : paths) {
					// Entries whose coded name lacks an underscore cannot be split into a type and
					// a media code.
					if (!doc.second.contains("_")) {
						continue;
					}
					String strRegEx = documentFileExtensions[0];
					// Only PDF paths are taken from the arguments.
					if (doc.first.substring(doc.first.lastIndexOf(".") + 1).
							equalsIgnoreCase(strRegEx)){
						HashMap<String, String> row = new HashMap<>();

						// doc.first is the file path and doc.second the coded base name, e.g.
						// "/x/a.pdf" and "PROMO_07" give "PROMO_07.pdf".
						String extension = doc.first.substring(doc.first.lastIndexOf("."));
						String fileName = doc.second+extension;
						String mediaTypeCode = doc.second.substring(0,doc.second.lastIndexOf('_'));
						String mediaCode = doc.second.replace(mediaTypeCode+"_","");

						row.put(keys[0], fileName);
						row.put(keys[1], doc.first);

						// Applies the same rules as the folder scan, with the type and media code
						// taken from doc.second instead of the file name.
						if(mediaLevel == 0) {
							HashMap<String, String> mediaMappedHierarchy = DbCommon.getMediaMappingHierarchy(mediaTypeCode,mediaLevel,mediaCode);
							// Remaining checks are skipped once one mapping rule fails
							boolean matchHierarchy = true;
							if(mediaMappedHierarchy.size() > 0){
								// As in the folder scan, both "null" in any case and an empty
								// string mean the rule is unset and is skipped.
								if(!mediaMappedHierarchy.get("HierarchyCode").equals("") && !mediaMappedHierarchy.get("HierarchyCode").equalsIgnoreCase("null")) {
									if (CustomerRepository.hierarchyCode == null || !CustomerRepository.hierarchyCode
											.contains(mediaMappedHierarchy.get("HierarchyCode"))) {
										matchHierarchy = false;
									}
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode1").equals("") && !mediaMappedHierarchy.get("CategoryCode1").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode1 == 0 ||
											CustomerRepository.categoryCode1 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode1")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode2").equals("") && !mediaMappedHierarchy.get("CategoryCode2").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode2 == 0 ||
											CustomerRepository.categoryCode2 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode2")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode3").equals("") && !mediaMappedHierarchy.get("CategoryCode3").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode3 == 0 ||
											CustomerRepository.categoryCode3 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode3")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode4").equals("") && !mediaMappedHierarchy.get("CategoryCode4").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode4 == 0 ||
											CustomerRepository.categoryCode4 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode4")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode5").equals("") && !mediaMappedHierarchy.get("CategoryCode5").equalsIgnoreCase("null")) {
									if (CustomerRepository.categoryCode5 == 0 ||
											CustomerRepository.categoryCode5 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode5")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode6").equals("") && !mediaMappedHierarchy.get("CategoryCode6").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode6 == 0 ||
											CustomerRepository.categoryCode6 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode6")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode7").equals("") && !mediaMappedHierarchy.get("CategoryCode7").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode7 == 0 ||
											CustomerRepository.categoryCode7 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode7")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode8").equals("") && !mediaMappedHierarchy.get("CategoryCode8").equalsIgnoreCase("null")) {
									if (CustomerRepository.categoryCode8 == 0 ||
											CustomerRepository.categoryCode8 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode8")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode9").equals("") && !mediaMappedHierarchy.get("CategoryCode9").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode9 == 0 ||
											CustomerRepository.categoryCode9 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode9")))
										matchHierarchy = false;
								}
								if(matchHierarchy && !mediaMappedHierarchy.get("CategoryCode10").equals("") && !mediaMappedHierarchy.get("CategoryCode10").equalsIgnoreCase("null")){
									if(CustomerRepository.categoryCode10 == 0 ||
											CustomerRepository.categoryCode10 !=
													Integer.valueOf(mediaMappedHierarchy.get("CategoryCode10")))
										matchHierarchy = false;
								}


								if(matchHierarchy){
									boolean isInQBSRule = false;
									isInQBSRule = DbCommon.isMediaInEffect(mediaTypeCode, mediaLevel, mediaCode);
									if(isInQBSRule)
										docRows.add(row);
								}
							}
						} else {
							// Non-zero levels add the row when the media is in effect and skip it
							// otherwise.
							if(!DbCommon.isMediaInEffect(mediaTypeCode,mediaLevel,mediaCode))
								continue;
								docRows.add(row);
						}
					}
				}
			}

			((TextView)rootView.findViewById(R.id.tvTotalDocsCount)).setText(getString(R.string.FooterText_TotalDocs)+" "+docRows.size());

			getActivity();
			// The host activity serves as context for the layout manager and the adapter; the
			// adapter also gets eventHandler and the same docRows list.
			docsList.setLayoutManager(new LinearLayoutManager(getActivity()));
			docsList.setAdapter(new MediaDocAdapter(getActivity(), eventHandler, docRows));
		} catch (Exception ex){
			// Any failure in the scan, the rule checks or the view setup lands here, so the list
			// can be left without an adapter or count.
			AppLogger.logException("loadDocFileData", ex,
					"MediaMenuActivity", true);
		}
	}

}

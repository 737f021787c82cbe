/*
 * Lists every regular file found under the MyDownloadManager folder on external storage, including
 * files in nested folders, and opens a tapped file through a system app chooser. onCreateView
 * builds the flat list with getListFiles and hands it to ListAdapter. The click listener indexes
 * that same files list, so row positions and list order must stay in step.
 */
package com.solverio.client.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solverio.client.downloader.adapters.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedFilesFragment extends Fragment {
	private List<File> files;
	private GridLayoutManager lLayout;
	private ListAdapter adapter;
	ListView lvMySavedFiles;
	/**
	 * Absolute folder path ending in a slash, scanned on every onCreateView call.
	 */
	String saveFile = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/MyDownloadManager/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.saved_files_fragment, container,
				false);
		lvMySavedFiles = v.findViewById(R.id.lvMySavedFiles);

		if (getListFiles(new File(saveFile)) != null) {
			files = getListFiles(new File(saveFile));

			adapter = new ListAdapter(getActivity(), files);
			lvMySavedFiles.setAdapter(adapter);
		}

		lvMySavedFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes files, the list the adapter was built from.
				openFile(files.get(position));

			}
		});
		return v;
	}

	public void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (getExtension(file.getAbsoluteFile().toString()).equalsIgnoreCase(".pdf")) {

		}
		String mimeType  = MimeTypes.getMimeType(file.getName());
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			// The chooser lets the user pick a viewer; if starting it throws, a toast is shown
			// instead.
			startActivity(Intent.createChooser(intent, "Open file"));
		} catch (Exception e) {
			Toast.makeText(getActivity(), "No application to open file", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the text from the last dot onward, so "/x/report.PDF" gives ".PDF" and a string with
	 * no dot gives "". The dot is searched in the whole string, so "/a.b/file" gives ".b/file".
	 */
	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}

		int dot = uri.lastIndexOf(".");
		return dot >= 0 ? uri.substring(dot) : "";
	}


	/**
	 * Walks the folder depth-first and returns a flat list of files with the folders themselves
	 * left out. listFiles returns null for a missing or unreadable folder; the walk then shows a
	 * toast and returns an empty list. This also happens for unreadable subfolders met during the
	 * walk.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		if(files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					inFiles.addAll(getListFiles(file));
				} else {
					inFiles.add(file);
				}
			}
		} else {
			Toast.makeText(getActivity(),"No File Downloaded yet", Toast.LENGTH_LONG).show();
		}
		return inFiles;
	}
}

/*
 * Main screen. It reads a link and picks a builder by host, then runs that builder's process() on
 * a worker thread. Back on the UI thread, it queues the found file with the system
 * DownloadManager. The saved-files list lives in a fragment.
 */
package com.solverio.client.downloader;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends FragmentActivity {
	EditText etLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		etLink = findViewById(R.id.etLink);
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new SavedFilesFragment()).commit();
		}

		findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(etLink.getText().toString().trim());
			}
		});
	}

	private void download(String link) {
		final FileBuilder builder;
		// Hosts are matched by substring anywhere in the link, and Vimeo is tried first, so a link
		// mentioning both hosts goes to VimeoBuilder.
		if (link.isEmpty()) {
			Toast.makeText(this, "Please enter a video link", Toast.LENGTH_SHORT).show();
			return;
		} else if (link.contains("vimeo.com")) {
			builder = new VimeoBuilder(link);
		} else if (link.contains("youtube.com") || link.contains("youtu.be")) {
			builder = new YoutubeBuilder(link);
		} else {
			Toast.makeText(this, "Only YouTube and Vimeo links are supported", Toast.LENGTH_SHORT).show();
			return;
		}

		// process() fetches pages, so it runs off the UI thread; the result is handed back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				builder.process();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						save(builder.getFile());
					}
				});
			}
		}).start();
	}

	private void save(MyFile file) {
		// A null URL means the builder found no stream, so nothing is queued.
		if (file.getUrl() == null) {
			Toast.makeText(this, "Video not found", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, the name 42.mp4 gives MyDownloadManager/42.mp4 under external storage.
		File destination = new File(Environment.getExternalStorageDirectory(),
				"MyDownloadManager/" + file.getName());
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.getUrl()));
		request.setDestinationUri(Uri.fromFile(destination));
		((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		Toast.makeText(this, "Downloading " + file.getName(), Toast.LENGTH_SHORT).show();
	}
}

/*
 * Handles taps in FileExportActivity's directory list: shows the progress view, resolves the
 * tapped entry against the current directory, and starts a DirectoryListTask for the resulting
 * path.
 */
package com.atlassian.fileviewerlibrary.helper;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileExportActivityItemClickListener implements AdapterView.OnItemClickListener {

    final FileExportActivity activity;

    FileExportActivityItemClickListener(FileExportActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int which, long id) {
		activity._saveProgress.setVisibility(View.VISIBLE);

		String selectedDir = (String) activity._adapter.getItem(which);
        String newPath;
        // "../" moves to the parent; at root no separator is added, e.g. "/" plus "sdcard" gives
        // "/sdcard", while "/sdcard" plus "Download" gives "/sdcard/Download".
        if (selectedDir.equals("../")) {
            newPath = new File(activity._curDirName).getParent();
        } else if (!activity._curDirName.equals("/"))
        	newPath = activity._curDirName + File.separator + selectedDir;
        else
        	newPath = activity._curDirName + selectedDir;
		FileExportActivity.DirectoryListTask task = new FileExportActivity.DirectoryListTask (activity, newPath);
        task.execute();
	}
}

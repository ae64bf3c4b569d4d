// Stand-in for the chat SDK's (com.hyphenate) image body, which can't be had here. Sender and
// receiver share this process, so the photo stays in its file and the file's URI is the remote
// address both sides load.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    final String localPath;

    public EMImageMessageBody(File imageFile) {
        this.localPath = imageFile.getAbsolutePath();
    }

    public String getRemoteUrl() {
        return "file://" + localPath;
    }
}

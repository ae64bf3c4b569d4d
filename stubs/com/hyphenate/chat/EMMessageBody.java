// Stand-in for the chat SDK's (com.hyphenate) message body, which can't be had here: the common
// type of the text and image bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}

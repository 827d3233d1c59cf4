// Stand-in for the chat SDK's group (com.easemob.chat.EMGroup, 2.x API); no groups exist here.
package com.easemob.chat;

public class EMGroup {
}

/*
 * Callback that receives a whole list of chat rooms in one call.
 */
package com.quickblox.module.chat.listeners;

import com.quickblox.module.chat.QBChatRoom;

import java.util.List;

public interface RoomReceivingListener {
    void onReceiveRooms(List<QBChatRoom> chatRooms);
}

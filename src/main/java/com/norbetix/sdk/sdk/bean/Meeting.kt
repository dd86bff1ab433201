/*
 * Holds the state of one meeting as a set of observable fields, each backed by its own
 * ReactiveData holder. Each property reads and writes its holder, and every non-null write
 * notifies that field's subscribers, while writing null notifies no one. Subscribers see only
 * later writes, not the value already stored. init() empties every field and drops every
 * subscriber, so listeners must be registered again after each reset.
 */
package com.norbetix.sdk.sdk.bean

import java.io.Serializable

class Meeting: Serializable {
  private val callerData: ReactiveData<User> = ReactiveData()
  private val userData: ReactiveData<User> = ReactiveData()
  private val participantsData: ReactiveData<List<User>> = ReactiveData()
  private val typeData: ReactiveData<MeetType> = ReactiveData()
  private val modeData: ReactiveData<MeetingMode> = ReactiveData()
  private val roomIdData: ReactiveData<String> = ReactiveData()
  private val roomNameData: ReactiveData<String> = ReactiveData()
  private val extData: ReactiveData<String> = ReactiveData()
  private val meetingDataData: ReactiveData<String> = ReactiveData()
  private val meetingStatusData: ReactiveData<MeetingStatus> = ReactiveData<MeetingStatus>().apply {
    set(MeetingStatus.IDLE)
  }

  var caller: User?
    get() = callerData.get()
    set(value) = callerData.set(value)
  var ext: String?
    get() = extData.get()
    set(value) = extData.set(value)
  var meetingData: String?
    get() = meetingDataData.get()
    set(value) = meetingDataData.set(value)
  /**
   * Reads fall back to IDLE when the holder is empty, so this getter never returns null.
   */
  var meetingStatus: MeetingStatus
    get() = meetingStatusData.get() ?: MeetingStatus.IDLE
    set(value) = meetingStatusData.set(value)
  var mode: MeetingMode?
    get() = modeData.get()
    set(value) = modeData.set(value)
  var participants: List<User>?
    get() = participantsData.get()
    set(value) = participantsData.set(value)
  var roomId: String?
    get() = roomIdData.get()
    set(value) = roomIdData.set(value)
  var roomName: String?
    get() = roomNameData.get()
    set(value) = roomNameData.set(value)
  var type: MeetType?
    get() = typeData.get()
    set(value) = typeData.set(value)
  var user: User?
    get() = userData.get()
    set(value) = userData.set(value)
  
  /**
   * Runs the reset once on construction, which also re-applies the IDLE status set on the field
   * above.
   */
  init {
    this.init()
  }
  
  /**
   * Resets the meeting for reuse: clear() also removes listeners, so the IDLE status set at the
   * end reaches no subscriber.
   */
  fun init() {
    callerData.clear()
    userData.clear()
    participantsData.clear()
    typeData.clear()
    modeData.clear()
    roomIdData.clear()
    roomNameData.clear()
    extData.clear()
    meetingDataData.clear()
    meetingStatusData.clear()
    meetingStatusData.set(MeetingStatus.IDLE)
  }

  
  /**
   * Registering the same listener twice adds it twice, so it is called twice per write.
   */
  fun subscribeExt(listener: (String) -> Unit) {
    extData.subscribe(listener)
  }
  
  fun subscribeMeetingData(listener: (String) -> Unit) {
    meetingDataData.subscribe(listener)
  }
  
  fun subscribeMeetingStatus(listener: (MeetingStatus) -> Unit) {
    meetingStatusData.subscribe(listener)
  }
  
  fun subscribeMode(listener: (MeetingMode) -> Unit) {
    modeData.subscribe(listener)
  }
  
  fun subscribeParticipants(listener: (List<User>) -> Unit) {
    participantsData.subscribe(listener)
  }
  
  fun subscribeRoomId(listener: (String) -> Unit) {
    roomIdData.subscribe(listener)
  }
  
  fun subscribeRoomName(listener: (String) -> Unit) {
    roomNameData.subscribe(listener)
  }
  
  fun subscribeType(listener: (MeetType) -> Unit) {
    typeData.subscribe(listener)
  }
  
  fun subscribeUser(listener: (User) -> Unit) {
    userData.subscribe(listener)
  }
}

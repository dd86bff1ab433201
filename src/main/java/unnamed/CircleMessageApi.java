/*
 * Builds and sends requests for circle messages: listing tasks, messages, replies, topics and
 * search results; posting messages, tasks, events, polls, replies and shares; editing tasks and
 * events; liking, reporting and deleting; and uploading attachments. Most public methods fill a
 * fresh RequestBuilder2 with an HTTP method, an MXInterface endpoint and name-value parameters.
 * They wrap the caller's WBViewCallBack in an anonymous ApiCallback and run it with a new
 * RequestExecutor. On success the raw response is either passed on or first turned into beans by
 * MessageParser4, SearchResultParser, or a bean's mapToBean or collectionConvert. Uploads go
 * through FileUploader2 instead, and the latest uploader is kept so cancelUpload can stop it.
 */
package unnamed;

import static com.welbefen.kit.internal.core.MXInterface.*;
import static com.welbefen.kit.internal.core.MXMethod.DELETE;
import static com.welbefen.kit.internal.core.MXMethod.GET;
import static com.welbefen.kit.internal.core.MXMethod.POST;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.plugin.TASKCOMPLETYPE;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Apart from the uploader field, request methods share no state: each call builds its own builder,
 * callback and executor, so calls do not depend on one another or on any call order.
 */
public class CircleMessageApi {

	/**
	 * Set by performUpload to the uploader it has just created, and read by cancelUpload; a second
	 * upload replaces it, so cancelUpload then reaches only the newer upload.
	 */
	private FileUploader2 uploader;

	/**
	 * Lists tasks for the query type mq. The path is chosen by mq, and the page and finished flag
	 * are written into the path text rather than the parameter list, which stays empty. Example:
	 * MESSAGE_QUERY_ALL_TASK, page 2 and TASK_COMPLETION_NO give the GET_ALL_TASK_LIST path
	 * followed by ?page=2&finished=false. nGroupId is read only in the default branch.
	 */
	public void fetchTaskList(MessageQueryType mq, int nGroupId, TASKCOMPLETYPE complete, int nPage,
			final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		// Headers and upload files are set to null explicitly, as in most methods here; only
		// uploadFiles sets files on the builder.
		param.setHeaders(null);
		param.setUploadFiles(null);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		param.setMethod(GET);
		param.setParams(parameters);

		// The path is built as text so the query string can be appended after the part that
		// depends on the type.
		StringBuffer interface_ins = new StringBuffer();
		switch (mq) {
		case MESSAGE_QUERY_CREATE_BY_ME_TASK:
			interface_ins.append(GET_CREATE_BY_ME_TASK_LIST.getInsType());
			break;
		case MESSAGE_QUERY_OWNER_BY_ME_TASK:
			interface_ins.append(GET_ASSIGNED_BY_ME_TASK_LIST.getInsType());
			break;
		case MESSAGE_QUERY_ALL_TASK:
			interface_ins.append(GET_ALL_TASK_LIST.getInsType());
			break;
		default:
			// Any other query type falls to the group task list, with the group id appended; for
			// example, nGroupId 15 adds /15 before the page query.
			interface_ins.append(GET_GROUP_TASK_LIST.getInsType()).append("/").append(nGroupId);
			break;
		}
		interface_ins.append("?page=").append(nPage);
		// A completion value other than YES or NO adds no finished filter, so the request carries
		// only the page.
		switch (complete) {
		case TASK_COMPLETION_YES:
			interface_ins.append("&finished=true");
			break;
		case TASK_COMPLETION_NO:
			interface_ins.append("&finished=false");
			break;
		default:
			break;
		}

		// insertParam receives the StringBuffer itself, holding the whole path and query built
		// above.
		param.setInterface(MXInterface.NO_OPERATION_MAP.insertParam(interface_ins));

		// mCallBack and mContext, used in the methods below, are not declared in this class, so
		// they come from ApiCallback. The caller's callback is attached with setViewCallBack
		// before the executor starts.
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> responseMap = (HashMap<String, Object>) response;

				// parseTaskMessages receives the response as a map, and whatever it returns is
				// what the caller gets.
				MessageParser4 parser = new MessageParser4();
				mCallBack.success(parser.parseTaskMessages(mContext, responseMap));
			}
		};
		apiCallback.setViewCallBack(callback);
		// A new RequestExecutor per call, as in the other request methods here; execute is given
		// the builder only once every field has been set.
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Loads the module of app nAppId with a GET and no parameters. A non-null body is mapped into
	 * a WBVoteAttachmentPO through mapToBean, and a null response is passed on as null.
	 */
	public void fetchModule(int nAppId, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		param.setMethod(GET);
		param.setInterface(MODULES_OPERATOR.insertParam(nAppId));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				if (response != null) {
					WBVoteAttachmentPO vote = new WBVoteAttachmentPO();
					vote = vote.mapToBean(response);
					mCallBack.success(vote);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Submits a vote on poll sVoteId by POST with the id in the path. sVoteItemIds is sent
	 * unchanged as index, so the caller builds that text. has_voted carries isVoteEdit as the text
	 * true or false.
	 */
	public void voteOnPoll(String sVoteId, String sVoteItemIds, boolean isVoteEdit, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		param.setMethod(POST);
		param.setInterface(NO_OPERATION.insertParam(sVoteId));
		parameters.add(new BasicNameValuePair("index", sVoteItemIds));
		parameters.add(new BasicNameValuePair("has_voted", String.valueOf(isVoteEdit)));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				// The updated poll comes back as a WBVoteAttachmentPO; a null response is passed
				// through unchanged.
				if (response != null) {
					WBVoteAttachmentPO vote = new WBVoteAttachmentPO();
					vote = vote.mapToBean(response);
					mCallBack.success(vote);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Turns paging arguments into a parameter map and hands off to requestMessageList. older_than
	 * and newer_than are added only when above zero, and last_modified_at and last_reply_ids are
	 * sent only with newer_than and only when non-empty. Example: older_than 0, newer_than 812,
	 * empty lastModifiedAt and anInt 20 give newer_than=812, limit=20, threaded=extended, and
	 * isNewer true.
	 */
	public void fetchMessages(boolean isTopicMessage, MessageQueryType mq, int nGroupId, int nUserId, int nReplyId,
			int older_than, int newer_than, String lastModifiedAt, String lastReplyIds, int anInt,
			boolean isFavorite, final WBViewCallBack callback) {
		// Passed on as wantNewer to parseMessagesWithOptions; it is true only when newer_than is
		// part of the request.
		boolean isNewer = false;
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		if (older_than > 0) {
			hashmap.put("older_than", older_than);
		}
		if (newer_than > 0) {
			isNewer = true;
			hashmap.put("newer_than", newer_than);
			if (lastModifiedAt != null && !"".equals(lastModifiedAt)) {
				hashmap.put("last_modified_at", lastModifiedAt);
			}
			if (lastReplyIds != null && !"".equals(lastReplyIds)) {
				hashmap.put("last_reply_ids", lastReplyIds);
			}
		}
		// limit and threaded are always sent, whatever the paging values are.
		hashmap.put("limit", anInt);
		hashmap.put("threaded", "extended");
		requestMessageList(isTopicMessage, mq, nGroupId, nUserId, nReplyId, hashmap, isNewer, isFavorite, callback);

	}

	/**
	 * Shared by fetchMessages and fetchReplies. The endpoint is chosen by isTopicMessage first and
	 * by mq otherwise, with the needed id put into the path by insertParam. Each entry of parMap
	 * becomes one parameter through its value's toString. The parsed MessagePO list is handed to
	 * the caller.
	 */
	private void requestMessageList(boolean isTopicMessage, MessageQueryType mq, int nGroupId, int nUserId, int nReplyId,
			HashMap<String, Object> parMap, boolean wantNewer, boolean isFavorite, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		// Copied to a final local so the anonymous callback below can read it.
		final boolean is_topic_message = isTopicMessage;

		param.setMethod(GET);
		// A topic list ignores mq entirely and uses only nGroupId.
		if (isTopicMessage) {
			// 群话题列表
			param.setInterface(CONVERSATION_TOPIC_MESSAGE_LIST.insertParam(nGroupId));
		} else {
			// nReplyId serves both the reply list and the private message list, and nUserId serves
			// both the user's own list and the topic list.
			switch (mq) {
			case MESSAGE_QUERY_TYPE_ALL:
				param.setInterface(DEFAULT_MESSAGE_LIST);
				break;
			case MESSAGE_QUERY_TYPE_MY_ATTENTION:
				param.setInterface(ATTENTION_MESSAGE_LIST);
				break;
			case MESSAGE_QUERY_TYPE_MYSELF:
				param.setInterface(MY_MESSAGE_LIST);
				break;
			case MESSAGE_QUERY_TYPE_MY_STORE:
				param.setInterface(STORAGED_MESSAGE_LIST);
				break;
			case MESSAGE_QUERY_TYPE_REPLYLIST:
				param.setInterface(REPLY_MESSAGE_LIST.insertParam(nReplyId));
				break;
			case MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST:
				param.setInterface(USER_PERSONAL_MESSAGE_LIST.insertParam(nUserId));
				break;
			case MESSAGE_QUERY_TYPE_PRIVATE_MESSAGE_LIST:
				param.setInterface(GET_PRIVATE_MESSAGE_LIST.insertParam(nReplyId));
				break;
			case MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST:
				param.setInterface(GROUP_MESSAGE_LIST.insertParam(nGroupId));
				break;
			case MESSAGE_QUERY_TYPE_ABOUT_TOPIC:
				param.setInterface(GET_TOPICS.insertParam(nUserId));
				break;
			default:
				break;
			}
		}

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// One parameter per map entry; HashMap order is not fixed, so parameter order can differ
		// between calls with the same values.
		for (String key : parMap.keySet()) {
			parameters.add(new BasicNameValuePair(key, parMap.get(key).toString()));
		}
		// all_reply=true is added unless the list is of favorites, the same rule
		// fetchTopicFiltered applies.
		if (!isFavorite) {
			parameters.add(new BasicNameValuePair("all_reply", "true"));
		}
		param.setParams(parameters);
		param.setHeaders(null);
		param.setUploadFiles(null);
		// Set after headers and files are cleared; both calls pass the same list object.
		param.setParams(parameters);

		// Final copy of wantNewer for the callback, for the same reason as is_topic_message.
		final boolean wantNew = wantNewer;

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				// Parse time is measured around the parser call and logged through HttpLogger
				// under the tag parseMsg, in milliseconds.
				long start = System.currentTimeMillis();
				@SuppressWarnings("unchecked")
				ArrayList<MessagePO> messages = parser.parseMessagesWithOptions(mContext, is_topic_message,
						(HashMap<String, Object>) response, wantNew);
				HttpLogger.logText("parseMsg", "circle -> " + (System.currentTimeMillis() - start) + "ms");
				mCallBack.success(messages);
			}
		};
		// Marked cacheable; no other request in this class sets this flag.
		param.setCacheable(true);
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Fetches the replies on one check item of a task. Both ids and threaded=extended go into the
	 * path text through String.format, so the parameter list stays empty. Example: task 7 and item
	 * 3 give 7/check_items/3/replies?threaded=extended.
	 */
	public void fetchCheckItemReplies(int nTaskId, int nCheckItemId, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		param.setMethod(GET);
		param.setInterface(TASK_OPERATION.insertParam(
				String.format("%d/check_items/%d/replies?threaded=extended", nTaskId, nCheckItemId)));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				// parseMessages is called with false, the same flag that the posting and thread
				// methods pass.
				ArrayList<MessagePO> items = parser.parseMessages(mContext, (HashMap<String, Object>) response, false);
				mCallBack.success(items);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Pages the replies of messageId five at a time through requestMessageList with the reply list
	 * type. -1 fills the group and user ids, and wantNewer is false. nOlderThen is sent as
	 * older_than only when above zero, so 0 asks for the newest page.
	 */
	public void fetchReplies(int messageId, int nOlderThen, boolean isFavorites, final WBViewCallBack callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (nOlderThen > 0) {
			params.put("older_than", nOlderThen);
		}
		params.put("limit", 5);
		requestMessageList(false, MessageQueryType.MESSAGE_QUERY_TYPE_REPLYLIST, -1, -1, messageId, params, false,
				isFavorites, callback);
	}

	/**
	 * Loads the list of report reasons. The builder gets only a method and an interface, with no
	 * headers, files or parameters set.
	 */
	public void fetchErrorReasons(final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		param.setInterface(CIRCLE_ERROR_REASONS);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {

				// The response is read as a JSON array of objects with type and content. A null or
				// empty array yields an empty list rather than null, so the callback receives a
				// list in both cases.
				JSONArray arrayData = (JSONArray) response;
				List<ErrorReasonPO> errorList = new ArrayList<ErrorReasonPO>();
				if (arrayData != null && arrayData.size() != 0) {
					for (int i = 0; i < arrayData.size(); i++) {
						ErrorReasonPO errorReason = new ErrorReasonPO();
						JSONObject jd = arrayData.getJSONObject(i);
						errorReason.setType(jd.getInteger("type"));
						errorReason.setContent(jd.getString("content"));
						errorList.add(errorReason);
					}
				}
				mCallBack.success(errorList);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * 请求通过服务端搜索到的企信列表
	 * 
	 * @param key
	 * @param page
	 * @param page_size
	 * @param callback
	 */
	public void searchMessages(String key, int page, int page_size, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		param.setInterface(QUERY_MESSAGE_LIST);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// q, page and page_size go as plain parameters, and key is sent without any null or empty
		// check.
		parameters.add(new BasicNameValuePair("q", key));
		parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
		parameters.add(new BasicNameValuePair("page_size", String.valueOf(page_size)));
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				// When the map has an items entry, the results are parsed into CircleSearchResult
				// beans; otherwise the raw response is passed on untouched, so callers can receive
				// either type.
				HashMap<String, Object> jsonResponse = (HashMap<String, Object>) response;
				if ((JSONArray) jsonResponse.get("items") != null) {
					ArrayList<CircleSearchResult> items = new SearchResultParser().parseSearchResults(mContext,
							jsonResponse);
					mCallBack.success(items);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Asks TOPIC_AUTOCOMPLETE for topic suggestions. The models parameter is always the fixed text
	 * shown, and q is added only for a non-empty key, so an empty or null key sends models alone.
	 */
	public void autocompleteTopics(String key, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("models", "topic:" + "99999"));
		if (key != null && !"".equals(key)) {
			parameters.add(new BasicNameValuePair("q", key));
		}
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);
		param.setInterface(TOPIC_AUTOCOMPLETE);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {

				// A non-null response becomes a collection of TopicAttachmentPO through
				// collectionConvert; null is passed on as null.
				if (response != null) {
					TopicAttachmentPO topic = new TopicAttachmentPO();
					mCallBack.success(topic.collectionConvert(response, TopicAttachmentPO.class));
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * 获取企信发布时间之后的评论
	 * 
	 * @param message_id
	 * @param since
	 * @param callback
	 */
	public void fetchMissedReplies(int message_id, String since, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		// Both message_id and since go into the path through insertParam, so the parameter list
		// stays empty; the response is passed on unparsed.
		param.setInterface(REPLY_CONVERSATION_MESSAGE_LIST_MISSED.insertParam(message_id, since));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Pages topics twenty at a time. last_id is sent only when nLastId is above zero, so 0 or less
	 * asks for the first page, and a later page passes the last id already shown.
	 */
	public void fetchTopics(int nLastId, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("limit", "20"));
		if (nLastId > 0) {
			parameters.add(new BasicNameValuePair("last_id", String.valueOf(nLastId)));
		}
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);
		param.setInterface(TOPICS_LIST);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {

				if (response != null) {
					TopicAttachmentPO topic = new TopicAttachmentPO();
					// Converted to TopicAttachmentPO beans the same way as in autocompleteTopics.
					mCallBack.success(topic.collectionConvert(response, TopicAttachmentPO.class));
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Posts every file in listUploadFiles to UPLOAD_FILE in one request, with no parameter list
	 * set, and reports back attachment key strings rather than beans.
	 */
	public void uploadFiles(final List<UploadFile> listUploadFiles, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setMethod(POST);
		param.setInterface(UPLOAD_FILE);
		param.setUploadFiles(listUploadFiles);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {

				// Each returned FilePO yields one key of the form uploaded_file:<id>, the same
				// form performUpload sets on chunks; for example, id 42 gives uploaded_file:42.
				ArrayList<FilePO> files = (ArrayList<FilePO>) new FilePO().collectionConvert(response, FilePO.class);
				ArrayList<String> fileAttachements = new ArrayList<String>();
				for (FilePO file : files) {
					fileAttachements.add(String.format("uploaded_file:%d", file.getId()));
				}
				mCallBack.success(fileAttachements);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Posts a plain message to group_id. key is sent as body and body as story, each as an empty
	 * string when null. Each attachment key adds one attached[] entry and each topic one topic[]
	 * entry carrying its name, so a repeated key or topic is sent twice.
	 */
	public void postMessage(int group_id, String key, String body, ArrayList<String> attaches,
			List<TopicAttachmentPO> topics, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
		parameters.add(new BasicNameValuePair("body", key == null ? "" : key));
		parameters.add(new BasicNameValuePair("story", body == null ? "" : body));
		if (attaches != null && !attaches.isEmpty()) {
			for (String attah : attaches) {
				parameters.add(new BasicNameValuePair("attached[]", attah));
			}
		}
		if (topics != null && !topics.isEmpty()) {
			for (TopicAttachmentPO topic : topics) {
				parameters.add(new BasicNameValuePair("topic[]", topic.getName()));
			}
		}
		param.setParams(parameters);
		param.setInterface(NEW_MESSAGE);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				// The created message comes back parsed into a list of MessagePO.
				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				mCallBack.success(messages);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Creates a task as a message: the check items, title and group are packed into a JSON story
	 * with app_name mini_task, and the plain body is sent empty. items is iterated without a null
	 * check, so it must not be null, while attaches and topics may be null or empty.
	 */
	public void postTask(int group_id, String title, ArrayList<WBNewTaskItemPO> items, ArrayList<String> attaches,
			List<TopicAttachmentPO> topics, boolean forwardable, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);
		param.setInterface(NEW_MESSAGE);
		JSONArray jsonArraySubTasks = new JSONArray();

		// Each item becomes one check_items object, in list order; checked is the text true or
		// false, not a JSON boolean.
		for (WBNewTaskItemPO item : items) {
			JSONObject jsonObjectTask = new JSONObject();
			jsonObjectTask.put("content", item.getTaskItemContent());
			jsonObjectTask.put("checked", item.isChecked() ? "true" : "false");
			// An item with no person, or with a person whose id is 0, is sent with an empty
			// assignee_id.
			if (item.getPerson() != null && item.getPerson().getId() != 0) {
				jsonObjectTask.put("assignee_id", String.valueOf(item.getPerson().getId()));
			} else {
				jsonObjectTask.put("assignee_id", "");
			}
			if (item.getCompleteDate() != null) {
				// The completion date is sent as given: the item screen's pick, or the server's
				// due_date, both a full ISO time. With no date, due_date is an empty string.
				jsonObjectTask.put("due_date", item.getCompleteDate());
			} else {
				jsonObjectTask.put("due_date", "");
			}
			jsonArraySubTasks.add(jsonObjectTask);
		}
		JSONObject jsonObjectProperties = new JSONObject();

		jsonObjectProperties.put("check_items", jsonArraySubTasks);
		jsonObjectProperties.put("title", title);
		// group_id is sent both inside properties, as text, and again as its own parameter.
		jsonObjectProperties.put("group_id", String.valueOf(group_id));
		JSONObject jsonObjectMessage = new JSONObject();

		jsonObjectMessage.put("properties", jsonObjectProperties);
		jsonObjectMessage.put("app_name", "mini_task");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The story parameter is the whole JSON object as one string, shaped like
		// {"properties":{"check_items":[...],"title":...,"group_id":"5"},"app_name":"mini_task"},
		// though key order can differ.
		parameters.add(new BasicNameValuePair("story", jsonObjectMessage.toJSONString()));
		parameters.add(new BasicNameValuePair("body", ""));
		parameters.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));

		parameters.add(new BasicNameValuePair("forwardable", String.valueOf(forwardable)));

		// action_type publish is sent here and by postEvent and postVote; sendShareMessage sends
		// an action_type only when one is given.
		parameters.add(new BasicNameValuePair("action_type", "publish"));
		if (attaches != null && !attaches.isEmpty()) {
			for (String attah : attaches) {
				parameters.add(new BasicNameValuePair("attached[]", attah));
			}
		}
		if (topics != null && !topics.isEmpty()) {
			for (TopicAttachmentPO topic : topics) {
				parameters.add(new BasicNameValuePair("topic[]", topic.getName()));
			}
		}
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				mCallBack.success(messages);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Creates an event message the same way postTask creates a task. title, location, description,
	 * start, end and confirm_end_time, taken from deadline, go into properties under app_name
	 * event. The date strings are passed on as given, with no parsing or check, and cc is sent
	 * empty.
	 */
	public void postEvent(int group_id, String title, String place, String desc, String begin, String end,
			String deadline, ArrayList<String> attaches, List<TopicAttachmentPO> topics, boolean forwardable,
			final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		param.setInterface(NEW_MESSAGE);
		JSONObject jsonObjectProperties = new JSONObject();

		jsonObjectProperties.put("description", desc);
		jsonObjectProperties.put("title", title);
		jsonObjectProperties.put("location", place);
		jsonObjectProperties.put("start", begin);
		jsonObjectProperties.put("end", end);
		jsonObjectProperties.put("confirm_end_time", deadline);
		JSONObject jsonObjectMessage = new JSONObject();

		jsonObjectMessage.put("properties", jsonObjectProperties);
		jsonObjectMessage.put("app_name", "event");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("story", jsonObjectMessage.toJSONString()));
		parameters.add(new BasicNameValuePair("body", ""));
		parameters.add(new BasicNameValuePair("cc", ""));
		parameters.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
		parameters.add(new BasicNameValuePair("forwardable", String.valueOf(forwardable)));

		parameters.add(new BasicNameValuePair("action_type", "publish"));
		if (attaches != null && !attaches.isEmpty()) {
			for (String attah : attaches) {
				parameters.add(new BasicNameValuePair("attached[]", attah));
			}
		}
		if (topics != null && !topics.isEmpty()) {
			for (TopicAttachmentPO topic : topics) {
				parameters.add(new BasicNameValuePair("topic[]", topic.getName()));
			}
		}
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				mCallBack.success(messages);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Creates a poll message. The candidates become the options array in their given order, and
	 * the minimum and maximum option counts stay the strings received. Unlike the other posts,
	 * body is not empty: it is the mx_label_start_a_vote string formatted with creatorName, which
	 * is the only use of context.
	 */
	public void postVote(Context context, int group_id, String creatorName, String title, ArrayList<String> candidates,
			String maxOptionQuantity, String minOptionQuantity, boolean isVoteEdit, boolean isAllowSeeResult,
			String startDate, String endDate, ArrayList<String> attaches, List<TopicAttachmentPO> topics,
			boolean forwardable, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		JSONObject jsonObjectProperties = new JSONObject();

		jsonObjectProperties.put("title", title);
		JSONArray array = new JSONArray();
		// candidates is copied with addAll and no null check, so it must not be null.
		array.addAll(candidates);
		jsonObjectProperties.put("options", array);
		jsonObjectProperties.put("max_option_quantity", maxOptionQuantity);
		jsonObjectProperties.put("min_option_quantity", minOptionQuantity);
		// can_modify and see_result go in as JSON booleans, unlike the true/false text used for
		// check items.
		jsonObjectProperties.put("can_modify", isVoteEdit);
		jsonObjectProperties.put("see_result", isAllowSeeResult);
		jsonObjectProperties.put("start_date", startDate);
		jsonObjectProperties.put("endDate", endDate);
		JSONObject jsonObjectMessage = new JSONObject();

		jsonObjectMessage.put("app_name", "poll");
		jsonObjectMessage.put("properties", jsonObjectProperties);

		String showBody = String.format(context.getString(R.string.mx_label_start_a_vote), creatorName);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
		parameters.add(new BasicNameValuePair("body", showBody));
		parameters.add(new BasicNameValuePair("story", jsonObjectMessage.toJSONString()));
		parameters.add(new BasicNameValuePair("forwardable", String.valueOf(forwardable)));
		parameters.add(new BasicNameValuePair("action_type", "publish"));

		if (attaches != null && !attaches.isEmpty()) {
			for (String attah : attaches) {
				parameters.add(new BasicNameValuePair("attached[]", attah));
			}
		}
		if (topics != null && !topics.isEmpty()) {
			for (TopicAttachmentPO topic : topics) {
				parameters.add(new BasicNameValuePair("topic[]", topic.getName()));
			}
		}
		param.setParams(parameters);

		param.setInterface(NEW_MESSAGE);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				mCallBack.success(messages);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Edits task taskId by POST with method=merge, sending the given items and the new title in a
	 * mini_task story. Items are built as in postTask, except that an item with an id above zero
	 * also carries that id as text, while an item with id 0 or less goes without one.
	 */
	public void updateTask(int taskId, ArrayList<WBNewTaskItemPO> uncheckedList, String sTaskTitle,
			final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);
		param.setInterface(TASK_OPERATION.insertParam(taskId));

		JSONArray jsonArraySubTasks = new JSONArray();
		for (WBNewTaskItemPO item : uncheckedList) {
			JSONObject jsonObjectTask = new JSONObject();
			jsonObjectTask.put("content", item.getTaskItemContent());
			jsonObjectTask.put("checked", item.isChecked() ? "true" : "false");

			if (item.getPerson() != null && item.getPerson().getId() != 0) {
				jsonObjectTask.put("assignee_id", String.valueOf(item.getPerson().getId()));
			} else {
				jsonObjectTask.put("assignee_id", "");
			}
			if (item.getCompleteDate() != null) {
				jsonObjectTask.put("due_date", item.getCompleteDate());
			} else {
				jsonObjectTask.put("due_date", "");
			}
			if (item.getID() > 0) {
				jsonObjectTask.put("id", String.valueOf(item.getID()));
			}
			jsonArraySubTasks.add(jsonObjectTask);
		}

		JSONObject jsonObjectProperties = new JSONObject();
		jsonObjectProperties.put("check_items", jsonArraySubTasks);
		jsonObjectProperties.put("title", sTaskTitle);
		JSONObject jsonObjectMessage = new JSONObject();

		jsonObjectMessage.put("properties", jsonObjectProperties);
		jsonObjectMessage.put("app_name", "mini_task");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("story", jsonObjectMessage.toJSONString()));
		parameters.add(new BasicNameValuePair("method", "merge"));

		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				// The response is parsed into task attachments rather than messages, and that list
				// is what the caller receives.
				MessageParser4 parser = new MessageParser4();
				ArrayList<WBTaskAttachmentPO> attachments = parser.parseTaskAttachments(mContext,
						(HashMap<String, Object>) response);

				mCallBack.success(attachments);

			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Attaches one topic by name to message message_id by POST. It returns the resulting
	 * TopicAttachmentPO, or null when the response is null.
	 */
	public void addThreadTopic(int message_id, String topic_name, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("name", topic_name));
		param.setParams(parameters);

		param.setInterface(ADD_THREAD_TOPIC.insertParam(message_id));

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {

				if (response != null) {
					TopicAttachmentPO topic = new TopicAttachmentPO();
					topic = topic.mapToBean(response);
					mCallBack.success(topic);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Removes topic topic_id from message message_id with a DELETE that carries both ids in the
	 * path; a non-null response is mapped to a TopicAttachmentPO.
	 */
	public void deleteThreadTopic(int message_id, int topic_id, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		param.setMethod(DELETE);
		param.setInterface(DELETE_THREAD_TOPIC.insertParam(message_id, topic_id));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				if (response != null) {
					TopicAttachmentPO topic = new TopicAttachmentPO();
					topic = topic.mapToBean(response);
					mCallBack.success(topic);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Edits event eventId by POST with proc_name=update. Unlike postEvent, the fields are sent as
	 * separate parameters rather than as a JSON story, and none is checked for null or empty. The
	 * response goes through parseActivityAttachment.
	 */
	public void updateEvent(String eventId, String title, String place, String desc, String begin, String end,
			String deadline, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		param.setInterface(NO_OPERATION.insertParam(eventId));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("proc_name", "update"));
		parameters.add(new BasicNameValuePair("title", title));
		parameters.add(new BasicNameValuePair("location", place));
		parameters.add(new BasicNameValuePair("description", desc));
		parameters.add(new BasicNameValuePair("start", begin));
		parameters.add(new BasicNameValuePair("end", end));
		parameters.add(new BasicNameValuePair("confirm_end_time", deadline));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				mCallBack.success(parser.parseActivityAttachment(response));
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Uploads chunks without sync_transform and with isPending true, which sends no is_pending
	 * parameter.
	 */
	public void uploadAttachments(Context context, List<UploadChunker> uploadChunks,
			FileUploader2.BatchUploadListener listener) {
		performUpload(context, uploadChunks, listener, false, true);

	}

	/**
	 * Same as uploadAttachments, but the caller chooses isPending; false adds is_pending=false.
	 */
	public void uploadAttachmentsOptional(Context context, List<UploadChunker> uploadChunks,
			FileUploader2.BatchUploadListener listener, boolean isPending) {
		performUpload(context, uploadChunks, listener, false, isPending);
	}

	/**
	 * Starts a FileUploader2 on the TUS upload endpoint and turns its per-chunk events into calls
	 * on the BatchUploadListener. sync_transform=true is added only when syncTransform is set, and
	 * is_pending=false only when isPending is false. As chunks finish, their attachment keys are
	 * set from the response. On completion, the keys of all non-thumbnail chunks are handed over
	 * in the order of uploadChunks.
	 */
	public void performUpload(Context context, final List<UploadChunker> uploadChunks,
			final FileUploader2.BatchUploadListener listener, boolean syncTransform, boolean isPending) {

		RequestBuilder2 builder = new RequestBuilder2();
		builder.setInterface(MXInterface.UPLOAD_FILE_TUS);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		if (syncTransform) {
			parameters.add(new BasicNameValuePair("sync_transform", "true"));
		}
		if (!isPending) {
			parameters.add(new BasicNameValuePair("is_pending", "false"));
		}

		builder.setParams(parameters);

		// A new uploader for each call, stored in the field for cancelUpload; the callbacks read
		// progress from this local, so a later upload that replaces the field does not change what
		// this one reports.
		final FileUploader2 currentUploader = new FileUploader2();
		uploader = currentUploader;
		currentUploader.upload(context, uploadChunks, builder, new FileUploader2.UploadListener() {

			@Override
			public void onReupload(UploadChunker uploadChunker) {
				// do nothing;
			}

			@Override
			public void onProgress(UploadChunker uploadChunker) {
				// Percent and text come from the whole uploader's totals, not from the single
				// chunk passed in.
				listener.onProgress(uploadChunker, currentUploader.getProgressPercent(), currentUploader.getProgressText());
			}

			@Override
			public void onComplete(UploadChunker uploadChunker) {

				// Keys are gathered from every chunk at completion time, so they must already have
				// been set by onSingleComplete. A chunk is skipped only when it has an upload file
				// whose form id isThumbnailFormId accepts; a chunk with no upload file is kept.
				ArrayList<String> fileUrls = new ArrayList<String>();

				for (UploadChunker upload : uploadChunks) {
					// 如果当前上传文件为缩略图
					UploadFile uploadFile = upload.getUploadFile();
					if (uploadFile != null && UploadAttachmentExpander.isThumbnailFormId(uploadFile.getFormId())) {
						continue;
					}
					fileUrls.add(upload.getAttachmentKey());
				}

				listener.onComplete(fileUrls, uploadChunks);
			}

			@Override
			public void onFail(UploadChunker uploadChunker, MXError error) {
				listener.onFail(uploadChunker, error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSingleComplete(UploadChunker uploadChunker, String response) {

				// A response with text is parsed as JSON and converted into FilePO beans, whose
				// ids form this chunk's key.
				if (!TextUtils.isEmpty(response)) {
					Object obj = JSON.parseObject(response, Object.class);
					ArrayList<FilePO> files = (ArrayList<FilePO>) new FilePO().collectionConvert(obj, FilePO.class);
					for (FilePO file : files) {
						// The "original_image:" prefix is used when the chunk's upload file is
						// marked original. Otherwise the key is "uploaded_file:<id>". If the
						// response lists several files, the last one sets the key and the FilePO.
						if (uploadChunker.getUploadFile() != null && uploadChunker.getUploadFile().isOriginal_image()) {
							uploadChunker.setAttachmentKey(String.format("original_image:%d", file.getId()));
						} else {
							uploadChunker.setAttachmentKey(String.format("uploaded_file:%d", file.getId()));
						}
						uploadChunker.setFilePO(file);
					}
				} else {
					// empty response: take the file ids already recorded on the chunks
					for (UploadChunker upload : uploadChunks) {
						// A chunk with no recorded FilePO is skipped, so it keeps whatever key it
						// already had.
						if (upload.getFilePO() == null) {
							continue;
						}

						int fileId = upload.getFilePO().getId();

						FilePO filePO = upload.getFilePO();
						// The key uses the FilePO id when it is non-zero and falls back to file_id
						// otherwise; for example, id 0 and file_id 88 give uploaded_file:88. This
						// pass rewrites the key of every chunk with a FilePO, not only the chunk
						// that finished.
						if (fileId != 0) {
							fileId = filePO.getId();
						} else {
							fileId = filePO.getFile_id();
						}

						if (upload.getUploadFile() != null && upload.getUploadFile().isOriginal_image()) {
							upload.setAttachmentKey(String.format("original_image:%d", fileId));
						} else {
							upload.setAttachmentKey(String.format("uploaded_file:%d", fileId));
						}
					}
				}
				// Each finished chunk also reports progress, using the uploader's overall percent
				// and text.
				listener.onProgress(uploadChunker, currentUploader.getProgressPercent(), currentUploader.getProgressText());
			}
		});
	}

	/**
	 * Stops only the most recent upload started by performUpload, and does nothing if none has
	 * been started.
	 */
	public void cancelUpload() {
		if (uploader != null) {
			uploader.cancelUpload();
		}
	}

	/**
	 * Posts a reply to replyId as a new message, with group_id and cc sent empty. A non-null
	 * checkItemId adds replied_to_objects=check_item:<id>, and a non-empty mentionUid adds
	 * replied_to_objects=user:<uid>. Both may be present: for example, "3" and "17" give two
	 * entries, check_item:3 and user:17. files is iterated without a check, so it must not be
	 * null.
	 */
	public void postReply(String bodyText, ArrayList<String> files, String replyId, String checkItemId,
			String mentionUid, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("body", bodyText));
		parameters.add(new BasicNameValuePair("group_id", ""));
		parameters.add(new BasicNameValuePair("cc", ""));

		parameters.add(new BasicNameValuePair("replied_to_id", replyId));

		// Only null is checked here, so an empty string still adds check_item: with nothing after
		// it.
		if (checkItemId != null) {
			checkItemId = "check_item:" + checkItemId;
			parameters.add(new BasicNameValuePair("replied_to_objects", checkItemId));
		}
		if (mentionUid != null && !"".equals(mentionUid)) {
			mentionUid = "user:" + mentionUid;
			parameters.add(new BasicNameValuePair("replied_to_objects", mentionUid));
		}

		for (String file : files) {
			parameters.add(new BasicNameValuePair("attached[]", file));
		}

		param.setParams(parameters);

		param.setInterface(NEW_MESSAGE);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				mCallBack.success(messages);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Loads one message thread by id and returns its first parsed message, or null if nothing
	 * parses. staging=group_activity is added when isGroupActivity is set, and all_reply=true
	 * unless isFavorite is set.
	 */
	public void fetchTopicFiltered(int id, boolean isGroupActivity, boolean isFavorite,
			final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		param.setInterface(LOAD_MESSAGE_THREAD.insertParam(id));

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("threaded", "extended"));
		if (isGroupActivity) {
			parameters.add(new BasicNameValuePair("staging", "group_activity"));
		}
		if (!isFavorite) {
			parameters.add(new BasicNameValuePair("all_reply", "true"));
		}

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {

				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				// A null or empty result gives success(null), not failure, so callers must handle
				// a null message.
				if (messages == null || messages.isEmpty()) {
					mCallBack.success(null);
					return;
				}
				// Only the first message is handed back, even when the thread parses into several.
				mCallBack.success(messages.get(0));
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Loads thread id with threaded=extended as its only parameter, and returns the first parsed
	 * message or null, as fetchTopicFiltered does.
	 */
	public void fetchMessageThread(int id, int groupid, final WBViewCallBack callback) {

		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		param.setInterface(LOAD_MESSAGE_THREAD.insertParam(id));

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("threaded", "extended"));

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {

				MessageParser4 parser = new MessageParser4();
				ArrayList<MessagePO> messages = parser.parseMessages(mContext, (HashMap<String, Object>) response,
						false);
				if (messages == null || messages.isEmpty()) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(messages.get(0));

			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Marks check item nCheckItemId of task nTaskId as checked or unchecked by POST with
	 * method=mark_check_item. The task id is a string put into the path, and the response is
	 * passed on unparsed.
	 */
	public void setCheckItemChecked(String nTaskId, int nCheckItemId, boolean selectBox,
			final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);
		param.setInterface(NO_OPERATION.insertParam(nTaskId));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("check_item_id", String.valueOf(nCheckItemId)));
		parameters.add(new BasicNameValuePair("checked", selectBox ? "true" : "false"));
		parameters.add(new BasicNameValuePair("method", "mark_check_item"));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Likes a message by POSTing message_id as a form field to LIKE_MESSAGE, or unlikes it by a
	 * DELETE with the id in the UNLIKE_MESSAGE path; the response is passed through either way.
	 */
	public void setMessageLiked(int messageId, boolean wantLiked, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		if (wantLiked) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
			param.setMethod(POST);
			param.setInterface(LIKE_MESSAGE);
			param.setParams(parameters);
		} else {
			// The DELETE branch still sets an empty parameter list rather than leaving it unset.
			param.setParams(new ArrayList<NameValuePair>());
			param.setMethod(DELETE);
			param.setInterface(UNLIKE_MESSAGE.insertParam(messageId));
		}

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Mirror of setMessageLiked for dislikes, using DISLIKE_MESSAGE and UNDISLIKE_MESSAGE in the
	 * same two branches.
	 */
	public void setMessageDisliked(int messageId, boolean wantDisliked, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setHeaders(null);
		param.setUploadFiles(null);
		if (wantDisliked) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
			param.setMethod(POST);
			param.setInterface(DISLIKE_MESSAGE);
			param.setParams(parameters);
		} else {
			param.setParams(new ArrayList<NameValuePair>());
			param.setMethod(DELETE);
			param.setInterface(UNDISLIKE_MESSAGE.insertParam(messageId));
		}

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * GETs the reply conversation of messageId, with the id in the path and no parameters; the
	 * response goes back unparsed for the caller to read.
	 */
	public void fetchReplyConversation(int messageId, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		param.setInterface(REPLY_CONVERSATION_MESSAGE_LIST.insertParam(messageId));

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Sets a task's status by POST with proc_name=merge and the status text sent as given. The
	 * reply is parsed with parseActivityAttachment, as in updateEvent.
	 */
	public void mergeTask(String taskId, String taskStatus, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);
		param.setInterface(NO_OPERATION.insertParam(taskId));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("proc_name", "merge"));
		parameters.add(new BasicNameValuePair("status", taskStatus));
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				MessageParser4 parser = new MessageParser4();
				mCallBack.success(parser.parseActivityAttachment(response));
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Creates a topic called name and returns it as a TopicAttachmentPO, or null for a null
	 * response.
	 */
	public void createTopic(String name, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("name", name));
		param.setParams(parameters);
		param.setInterface(CREATE_TOPIC);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				if (response != null) {
					TopicAttachmentPO topic = new TopicAttachmentPO();
					topic = topic.mapToBean(response);
					mCallBack.success(topic);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * Shares with parsing on, forwardable true and no action_type.
	 */
	public void shareMessage(int group_id, String sharedMessageIds, ShareLink shareLink, String desc,
			ArrayList<String> imageAttaches, List<TopicAttachmentPO> topics, final WBViewCallBack callback) {
		sendShareMessage(group_id, sharedMessageIds, shareLink, desc, imageAttaches, topics, true, true, null, callback);
	}

	/**
	 * As shareMessage, but with a caller-chosen action_type; forwardable stays true.
	 */
	public void shareMessageWithAction(int group_id, String sharedMessageIds, ShareLink shareLink, String desc,
			ArrayList<String> imageAttaches, List<TopicAttachmentPO> topics, String action_type,
			final WBViewCallBack callback) {
		sendShareMessage(group_id, sharedMessageIds, shareLink, desc, imageAttaches, topics, true, true, action_type,
				callback);
	}

	/**
	 * As shareMessageWithAction, but with a caller-chosen forwardable. All three wrappers pass
	 * shouldParse true.
	 */
	public void shareMessageWithOptions(int group_id, String sharedMessageIds, ShareLink shareLink, String desc,
			ArrayList<String> imageAttaches, List<TopicAttachmentPO> topics, boolean forwardable, String action_type,
			final WBViewCallBack callback) {
		sendShareMessage(group_id, sharedMessageIds, shareLink, desc, imageAttaches, topics, true, forwardable,
				action_type, callback);
	}

	/**
	 * Posts a message that shares earlier messages, a link, or both. shared_message_id is sent
	 * only when non-empty, and a story only when shareLink is non-null; body, group_id and
	 * forwardable are always sent. With shouldParse false, the raw response is handed back instead
	 * of a MessagePO list.
	 */
	public void sendShareMessage(int group_id, String sharedMessageIds, ShareLink shareLink, String desc,
			ArrayList<String> imageAttaches, List<TopicAttachmentPO> topics, final boolean shouldParse,
			boolean forwardable, String action_type, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		if (sharedMessageIds != null && !"".equals(sharedMessageIds)) {
			parameters.add(new BasicNameValuePair("shared_message_id", sharedMessageIds));
		}
		if (shareLink != null) {
			// The story is {"share_link":{...}}, holding only the link fields that are non-empty.
			// For example, a link with just a url and a title gives
			// {"share_link":{"url":...,"title":...}}, and a link with no fields set gives an empty
			// share_link object.
			JSONObject jsonObjectStory = new JSONObject();

			JSONObject jsonObjectShareLink = new JSONObject();
			if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
				jsonObjectShareLink.put("url", shareLink.getUrl());
			}
			if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
				jsonObjectShareLink.put("title", shareLink.getTitle());
			}
			if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
				// The thumbnail is sent under the key image_url, and the app url under app_url.
				jsonObjectShareLink.put("image_url", shareLink.getThumbnail());
			}
			if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
				jsonObjectShareLink.put("description", shareLink.getDesc());
			}
			if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
				jsonObjectShareLink.put("app_url", shareLink.getAppUrl());
			}

			if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
				jsonObjectShareLink.put("source_id", shareLink.getSource_id());
			}

			if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
				jsonObjectShareLink.put("source_type", shareLink.getSource_type());
			}

			jsonObjectStory.put("share_link", jsonObjectShareLink);

			parameters.add(new BasicNameValuePair("story", jsonObjectStory.toJSONString()));
		}

		parameters.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
		// desc is sent as body without the null check that postMessage applies.
		parameters.add(new BasicNameValuePair("body", desc));
		parameters.add(new BasicNameValuePair("forwardable", String.valueOf(forwardable)));

		// TextUtils.isEmpty treats null and empty alike, so the null passed by shareMessage sends
		// no action_type.
		if (!TextUtils.isEmpty(action_type)) {
			parameters.add(new BasicNameValuePair("action_type", action_type));
		}
		if (imageAttaches != null && !imageAttaches.isEmpty()) {
			for (String attaches : imageAttaches) {
				parameters.add(new BasicNameValuePair("attached[]", attaches));
			}
		}

		if (topics != null && !topics.isEmpty()) {
			for (TopicAttachmentPO topic : topics) {
				parameters.add(new BasicNameValuePair("topic[]", topic.getName()));
			}
		}

		param.setParams(parameters);

		param.setInterface(NEW_MESSAGE);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {
				if (shouldParse) {
					MessageParser4 parser = new MessageParser4();
					ArrayList<MessagePO> messages = parser.parseMessages(mContext,
							(HashMap<String, Object>) response, false);
					mCallBack.success(messages);
				} else {
					mCallBack.success(response);
				}
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * 根据Fowward Id取出转发记录
	 * 
	 * @param id
	 * @param callback
	 */
	public void reportArticleShare(String id, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setMethod(GET);
		// The id goes into the path of a GET with no parameters, and the response passes through
		// unparsed.
		param.setInterface(OCU_FORWARD_SUCCEED_RECORD.insertParam(id));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(nameValuePairs);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {

				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * 对不合适的群消息做出投诉
	 * 
	 * @param messageId
	 * @param reasonType
	 * @param callback
	 */
	public void reportMessage(int messageId, int reasonType, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();
		param.setMethod(POST);
		param.setInterface(POST_CIRCLE_ERROR_REASON);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// message_id and reason_type go as form fields, both converted from int to text; the
		// response passes through unparsed.
		parameters.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
		parameters.add(new BasicNameValuePair("reason_type", String.valueOf(reasonType)));
		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(parameters);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {

				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);
	}

	/**
	 * 删除企信
	 * 
	 * @param messageID
	 * @param callback
	 */
	public void deleteMessage(int messageID, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setParams(new ArrayList<NameValuePair>());
		param.setMethod(DELETE);

		// The id is in the path of a DELETE with an empty parameter list, and the response passes
		// through unchanged.
		param.setInterface(DELETE_MESSAGE.insertParam(messageID));

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}

	/**
	 * Attaches several topics at once. topic_names is sent unchanged under the key topic_ids, so
	 * the caller supplies it already joined in the form the endpoint accepts.
	 */
	public void addThreadTopics(int message_id, String topic_names, final WBViewCallBack callback) {
		RequestBuilder2 param = new RequestBuilder2();

		param.setHeaders(null);
		param.setUploadFiles(null);
		param.setMethod(POST);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("topic_ids", topic_names));
		param.setParams(parameters);

		param.setInterface(ADD_THREAD_TOPICS.insertParam(message_id));

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object response) {

				// A non-null response is read as a JSON array, and each element is converted with
				// the fastjson toJavaObject call into a TopicAttachmentPO. The list keeps response
				// order, and an empty array gives an empty list.
				if (response != null) {
					JSONArray array = (JSONArray) response;
					List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();
					for (int i = 0; i < array.size(); i++) {
						TopicAttachmentPO topic = array.getJSONObject(i).toJavaObject(TopicAttachmentPO.class);
						topics.add(topic);
					}
					mCallBack.success(topics);
				} else {
					mCallBack.success(response);
				}

			}
		};
		apiCallback.setViewCallBack(callback);
		RequestExecutor task = new RequestExecutor(apiCallback);
		task.execute(param);

	}
}

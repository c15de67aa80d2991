/*
 * Holds one post read from a JSON object, copying scalar fields through JConfig helpers and
 * building nested Category, Tag, Comment and Attachment lists plus Author and Thumbnail objects.
 * The four list helpers share one pattern: a null array gives a null list, and otherwise each
 * entry that yields a JSON object becomes one element, in array order.
 */
package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post
{
	public int id;
	public String type="";
	public String slug="";
	public String url="";
	public String title="";
	public String title_plain="";
	public String content="";
	public String excerpt="";
	public String date="";
	public String modified="";
	public List<Category> categories;
	public List<Tag> tags;
	public Author author;
	public List<Comment> comments;
	public List<Attachment> attachments;
	public int comment_count;
	public String comment_status="";
	public String thumbnail="";
	public Thumbnail thumbnail_images;
	public String custom_fields="";
	
	/**
	 * Leaves the strings empty, the ints 0, and all lists and nested objects null.
	 */
	public Post() {
	}
	
	public Post(JSONObject JO) {
		// A null object leaves the same defaults as the no-argument constructor.
		if(JO==null)return;
			id = JConfig.GetJsonInt(JO,"id");
			type = JConfig.GetJsonString(JO,"type");
			slug = JConfig.GetJsonString(JO,"slug");
			url = JConfig.GetJsonString(JO,"url");
			title = JConfig.GetJsonString(JO,"title");
			title_plain = JConfig.GetJsonString(JO,"title_plain");
			content = JConfig.GetJsonString(JO,"content");
			excerpt = JConfig.GetJsonString(JO,"excerpt");
			date = JConfig.GetJsonString(JO,"date");
			modified = JConfig.GetJsonString(JO,"modified");
			comment_count = JConfig.GetJsonInt(JO,"comment_count");
			comment_status = JConfig.GetJsonString(JO,"comment_status");
			thumbnail = JConfig.GetJsonString(JO,"thumbnail");
			custom_fields = JConfig.GetJsonString(JO,"custom_fields");
			categories = getListCategories(JConfig.GetJsonArray(JO,"categories"));
			tags = getListTags(JConfig.GetJsonArray(JO,"tags"));
			// Author and Thumbnail are constructed whatever GetJsonObject returns, so these two
			// fields are non-null whenever JO was non-null.
			author = new Author( JConfig.GetJsonObject(JO,"author"));
			comments = getListComments(JConfig.GetJsonArray(JO,"comments"));
			attachments = getListAttachment(JConfig.GetJsonArray(JO,"attachments"));
			thumbnail_images = new Thumbnail(JConfig.GetJsonObject(JO,"thumbnail_images"));
	}

	private List<Attachment> getListAttachment(JSONArray JA)
	{
		List<Attachment> L = null;
		// Returns null, not an empty list, when JA is null, so callers must check before
		// iterating.
		if (JA==null) 
			return L;
		L = new ArrayList<Attachment>();
		for (int i = 0; i < JA.length(); i++)
		{
			JSONObject JO = JConfig.GetJsonObject(JA, i);
			// Entries for which GetJsonObject yields null are skipped, so a 3-entry array with one
			// such entry gives a 2-element list.
			if (JO == null)continue;
			L.add(new Attachment(JO));
		}
		return L;
	}

	private List<Comment> getListComments(JSONArray JA)
	{
		List<Comment> L = null;
		// Same null-array and skip rules as getListAttachment, applied to comments.
		if (JA==null) 
			return L;
		L = new ArrayList<Comment>();
		for (int i = 0; i < JA.length(); i++)
		{
			JSONObject JO = JConfig.GetJsonObject(JA, i);
			if (JO == null)continue;
			L.add(new Comment(JO));
		}
		return L;
	}

	private List<Tag> getListTags(JSONArray JA)
	{
		List<Tag> L = null;
		// Same rules again: a null JA gives a null list of tags.
		if (JA==null) 
			return L;
		L = new ArrayList<Tag>();
		for (int i = 0; i < JA.length(); i++)
		{
			JSONObject JO = JConfig.GetJsonObject(JA, i);
			if (JO == null)continue;
			L.add(new Tag(JO));
		}
		return L;
	}

	private List<Category> getListCategories(JSONArray JA)
	{
		List<Category> L = null;
		// A null categories array leaves the categories field null rather than empty.
		if (JA==null) 
			return L;
		L = new ArrayList<Category>();
		for (int i = 0; i < JA.length(); i++)
		{
			JSONObject JO = JConfig.GetJsonObject(JA, i);
			if (JO == null)continue;
			L.add(new Category(JO));
		}
		return L;
	}
}

/*
 * Builds query URLs for a JSON post API rooted at a base URL, downloads them and turns the replies
 * into typed results for the caller. Each public request method runs two asynchronous stages: a
 * GetterAsync fetches the raw text for the URL, then, from its OnFinish, a matching Parser task
 * converts that text and reports to the caller's GetterInterface. Start, progress and error events
 * skip the parser and go straight to the caller. Instance fields such as PageCount, Order and
 * API_KEY are read each time a URL is built. The static cache paths are shared by every instance.
 */
package bejo.jsonapi;

import android.graphics.Bitmap;
import android.support.v4.os.AsyncTaskCompat;

import bejo.jsonapi.Getter.GetterAsync;
import bejo.jsonapi.Getter.GetterImageAsync;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Getter.ParserAuthors;
import bejo.jsonapi.Getter.ParserCategorys;
import bejo.jsonapi.Getter.ParserDates;
import bejo.jsonapi.Getter.ParserInfo;
import bejo.jsonapi.Getter.ParserPost;
import bejo.jsonapi.Getter.ParserPosts;
import bejo.jsonapi.Res.ResAuthors;
import bejo.jsonapi.Res.ResCategorys;
import bejo.jsonapi.Res.ResDates;
import bejo.jsonapi.Res.ResInfo;
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.ResPosts;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Client for one API base URL, holding the per-request query settings; each Get method starts its
 * own pair of tasks and returns at once.
 */
public class JsonAPI {

	/**
	 * Sets the instance base URL and the static CachePath shared by all instances, then creates
	 * the cache folders beneath it.
	 */
	public JsonAPI(String URL, String cachePath) {
		this.URL = URL;
		CachePath = cachePath;
		// Must follow the CachePath assignment, since CashRefresh builds both folder paths from
		// it; a second instance made with another cachePath repoints the paths for every instance.
		CashRefresh();
	}

	public static String ErrorLoadData = "Error Load Data";
	/**
	 * Static, so a later constructor call changes the paths that all existing instances and
	 * ClearCash methods use.
	 */
	public static String CachePath = null;
	public static String ImagesCachePath;
	public static String DatasCachePath;
	/**
	 * Derives ImagesCachePath and DatasCachePath as the Images and Datas subfolders of CachePath
	 * and creates whichever is missing; the result of mkdirs is not checked.
	 */
	private void CashRefresh() {
		try {
			ImagesCachePath = CachePath + File.separator + "Images";
			File appDir = new File(ImagesCachePath);
			// Creates the folder only when nothing exists at that path; mkdirs also creates any
			// missing parent folders.
			if (!appDir.exists() && !appDir.isDirectory()) {
				appDir.mkdirs();
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
		// Kept in its own try so that a failure on the Images folder is only printed and the Datas
		// path is still set and created.
		try {
			DatasCachePath = CachePath + File.separator + "Datas";
			File appDir = new File(DatasCachePath);
			if (!appDir.exists() && !appDir.isDirectory()) {
				appDir.mkdirs();
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	/**
	 * Base address that every URL_ builder prefixes before its query string; the constructor
	 * replaces this empty default.
	 */
	String URL = "";

	/**
	 * Sent as count in every listing URL, so it sets how many items each page asks for.
	 */
	public int PageCount = 1;
	public String PageType = "";
	public String DateFormat = "Y-m-d";
	/**
	 * Comma-separated field list sent as include for listing requests; single post and page
	 * requests use IncludePost and ExcludePost instead.
	 */
	public String IncludePosts = "id,title,author,date,comment_count,thumbnail,type,excerpt,attachments,url";
	public String ExcludePost = "comments";
	public String IncludePost = "";
	public String API_KEY = "";
	/**
	 * Chooses, for both the fetch and the parse task, between AsyncTaskCompat.executeParallel and
	 * the task's own execute; it is read again when a fetch finishes, so changing it mid-request
	 * affects the parser stage.
	 */
	public boolean PARALLEL_ASYNC = true;
	public String Order = "desc";

	/**
	 * The %s format in the URL builders writes each constant's name verbatim as the json
	 * parameter, so renaming a constant changes the request sent.
	 */
	enum JSON {
		get_posts, get_post, get_page, get_date_posts, get_category_index, get_category_posts, get_page_index, get_author_index, get_author_posts, get_search_results, get_date_index
	}

	/**
	 * Unlike the other requests, this one has no parse stage and no cache mode: GetterImageAsync
	 * is handed the raw url and reports a Bitmap directly.
	 */
	public void GetImage(String url,
			final GetterInterface<Bitmap> getterInterface) {
		GetterImageAsync getter = new GetterImageAsync(getterInterface);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Template for the request methods: a String-typed adapter wraps the caller's interface,
	 * forwards OnStrat, OnRecive and OnError unchanged, and in OnFinish starts a ParserPosts task
	 * on the downloaded text.
	 */
	public void GetPosts(int PageIndex, CacheMode chashMode,
			final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {

				// A new parser is made for each finished download, because an AsyncTask instance
				// can be executed only once.
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);

			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		// The URL is built after the adapter is made but before execution, so it reflects the
		// settings at call time, not when the task runs.
		String url = URL_GET_POSTS(PageIndex);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Same two-stage flow as GetPosts; only the URL differs, carrying the search text after
	 * URL-encoding.
	 */
	public void GetSearchResults(int PageIndex, String Search,
			CacheMode chashMode, final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_SEARCH_RESULTS(PageIndex, Search);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	public void GetAuthorPosts(int PageIndex, int AuthorID,
			CacheMode chashMode, final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_AUTHOR_POSTS(PageIndex, AuthorID);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Results come back as ResPosts through ParserPosts, like ordinary post listings.
	 */
	public void GetPagesIndex(int page, CacheMode chashMode,
			final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_PAGES_INDEX(page);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Takes no page number; the category index URL carries only the key and json name, and
	 * ParserCategorys handles the reply.
	 */
	public void GetCategorys(CacheMode chashMode,
			final GetterInterface<ResCategorys> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserCategorys parser = new ParserCategorys(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_CATEGORY_INDEX();
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * The date string is placed into the URL without encoding, so it must already be valid in a
	 * query string.
	 */
	public void GetDatePosts(int PageIndex, String date, CacheMode chashMode,
			final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_DATE_POSTS(PageIndex, date);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	public void GetCategoryPosts(int page, int id, CacheMode chashMode,
			final GetterInterface<ResPosts> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPosts parser = new ParserPosts(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_CATEGORY_POSTS(page, id);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Author list request; the reply goes to ParserAuthors and arrives as ResAuthors.
	 */
	public void GetAuthorIndex(CacheMode chashMode,
			final GetterInterface<ResAuthors> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserAuthors parser = new ParserAuthors(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_AUTHOR_INDEX();
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Date archive request; the reply goes to ParserDates and arrives as ResDates.
	 */
	public void GetDateIndex(CacheMode chashMode,
			final GetterInterface<ResDates> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserDates parser = new ParserDates(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_DATE_INDEX();
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Deletes the file named by the md5 of the URL that GetPost would build for this id, inside
	 * DatasCachePath. Because that name depends on API_KEY, DateFormat, IncludePost and
	 * ExcludePost, changing any of them since the fetch makes this look at a different file.
	 */
	public void ClearCashPost(int id) {
		// Any exception, such as a null DatasCachePath, is swallowed, so the call reports nothing
		// either way.
		try {
			String URL = URL_GET_POST(id);
			String UrlCode = DatasCachePath + File.separator + JConfig.md5(URL);
			File cach = new File(UrlCode);
			if (cach.exists()) {
				cach.delete();
			}
		} catch (Exception E) {
		}
	}

	/**
	 * Same as ClearCashPost, but the name comes from URL_GET_PAGE, whose query adds
	 * post_type=page.
	 */
	public void ClearCashPage(int id) {
		try {
			String URL = URL_GET_PAGE(id);
			String UrlCode = DatasCachePath + File.separator + JConfig.md5(URL);
			File cach = new File(UrlCode);
			if (cach.exists()) {
				cach.delete();
			}
		} catch (Exception E) {
		}
	}

	/**
	 * Returns the fetch task, unlike most request methods, so the caller keeps a handle on the
	 * download stage; the parse stage started later is not returned.
	 */
	public GetterAsync GetPost(int id, CacheMode chashMode,
			final GetterInterface<ResPost> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPost parser = new ParserPost(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);

			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_POST(id);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
		return getter;
	}

	/**
	 * Reuses get_post with include=comments only, and parses the reply with ParserPost into the
	 * same ResPost type as GetPost.
	 */
	public void GetCommentsPost(int id, CacheMode chashMode,
			final GetterInterface<ResPost> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPost parser = new ParserPost(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);

			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_COMMENTS_POST(id);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Returns the fetch task like GetPost; the URL differs only by post_type=page.
	 */
	public GetterAsync GetPage(int id, CacheMode chashMode,
			final GetterInterface<ResPost> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserPost parser = new ParserPost(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		}, chashMode);
		String url = URL_GET_PAGE(id);
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
		return getter;
	}

	/**
	 * Uses the GetterAsync constructor without a CacheMode, so how this request is cached is left
	 * to that class's default.
	 */
	public void GetInfo(final GetterInterface<ResInfo> getterInterface) {
		GetterAsync getter = new GetterAsync(new GetterInterface<String>() {

			public void OnStrat() {
				getterInterface.OnStrat();
			}

			public void OnRecive(int Line) {
				getterInterface.OnRecive(Line);
			};

			public void OnFinish(String data) {
				ParserInfo parser = new ParserInfo(getterInterface);
				if (PARALLEL_ASYNC)
					AsyncTaskCompat.executeParallel(parser, data);
				else
					parser.execute(data);
			};

			public void OnError(String data, ApiError err) {
				getterInterface.OnError(data, err);
			};

		});
		String url = URL_CONTROLLERS();
		if (PARALLEL_ASYNC)
			AsyncTaskCompat.executeParallel(getter, url);
		else
			getter.execute(url);
	}

	/**
	 * Example with PageCount 1, page 2, API_KEY "K" and the other defaults: appends
	 * ?API_KEY=K&json=get_posts&count=1&page=2&page_type=&date_format=Y-m-d&include=id,title,author,date,comment_count,thumbnail,type,excerpt,attachments,url&order=desc.
	 */
	private String URL_GET_POSTS(int page) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&count=%d&page=%d&page_type=%s&date_format=%s&include=%s&order=%s",
						API_KEY, JSON.get_posts, PageCount, page, PageType,
						DateFormat, IncludePosts, Order);
	}

	private String URL_GET_SEARCH_RESULTS(int page, String Search) {
		// Only the search term is URL-encoded here; the settings fields go into the query as they
		// stand, so they must hold characters valid in a URL.
		String encodedSearch = URLEncoder.encode(Search);
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&search=%s&count=%d&page=%d&page_type=%s&date_format=%s&include=%s&order=%s",
						API_KEY, JSON.get_search_results, encodedSearch,
						PageCount, page, PageType, DateFormat, IncludePosts,
						Order);
	}

	private String URL_GET_AUTHOR_POSTS(int page, int AuthorID) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&id=%d&count=%d&page=%d&page_type=%s&date_format=%s&include=%s&order=%s",
						API_KEY, JSON.get_author_posts, AuthorID, PageCount,
						page, PageType, DateFormat, IncludePosts, Order);
	}

	/**
	 * Asks get_posts with post_type=page and omits page_type, so PageType has no effect on this
	 * listing.
	 */
	private String URL_GET_PAGES_INDEX(int page) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&count=%d&page=%d&post_type=page&date_format=%s&include=%s&order=%s",
						API_KEY, JSON.get_posts, PageCount, page, DateFormat,
						IncludePosts, Order);
	}

	/**
	 * Writes the page number into two page parameters and appends date, unencoded, at the end.
	 */
	private String URL_GET_DATE_POSTS(int page, String date) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&page=%d&count=%d&page=%d&page_type=%s&date_format=%s&include=%s&order=%s&date=%s",
						API_KEY, JSON.get_date_posts, page, PageCount, page,
						PageType, DateFormat, IncludePosts, Order, date);
	}

	/**
	 * Sends controllers as a bare flag with no value after the key.
	 */
	private String URL_CONTROLLERS() {
		return URL
				+ String.format(Locale.US, "?API_KEY=%s&controllers", API_KEY);
	}

	/**
	 * Single post query: includes IncludePost, empty by default, and excludes ExcludePost,
	 * comments by default; ClearCashPost rebuilds this exact string to find the cached file.
	 */
	private String URL_GET_POST(int id) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&id=%d&date_format=%s&include=%s&exclude=%s",
						API_KEY, JSON.get_post, id, DateFormat, IncludePost,
						ExcludePost);
	}

	/**
	 * Fixed include=comments with no exclude, so IncludePost and ExcludePost do not affect this
	 * URL.
	 */
	private String URL_GET_COMMENTS_POST(int id) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&id=%d&date_format=%s&include=comments",
						API_KEY, JSON.get_post, id, DateFormat);
	}

	/**
	 * Matches URL_GET_POST apart from post_type=page; ClearCashPage depends on the two producing
	 * the same string for a given id.
	 */
	private String URL_GET_PAGE(int id) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&id=%d&post_type=page&date_format=%s&include=%s&exclude=%s",
						API_KEY, JSON.get_post, id, DateFormat, IncludePost,
						ExcludePost);
	}

	/**
	 * Category index query: only the key and json name, with no paging or format settings.
	 */
	private String URL_GET_CATEGORY_INDEX() {
		return URL
				+ String.format(Locale.US, "?API_KEY=%s&json=%s", API_KEY,
						JSON.get_category_index);
	}

	/**
	 * Listing query that puts the category id last, after the same paging, format and order
	 * settings as URL_GET_POSTS.
	 */
	private String URL_GET_CATEGORY_POSTS(int page, int id) {
		return URL
				+ String.format(
						Locale.US,
						"?API_KEY=%s&json=%s&count=%d&page=%d&page_type=%s&date_format=%s&include=%s&order=%s&id=%d",
						API_KEY, JSON.get_category_posts, PageCount, page,
						PageType, DateFormat, IncludePosts, Order, id);
	}

	/**
	 * Author index query: only the key and json name.
	 */
	private String URL_GET_AUTHOR_INDEX() {
		return URL
				+ String.format(Locale.US, "?API_KEY=%s&json=%s", API_KEY,
						JSON.get_author_index);
	}

	/**
	 * Date index query: only the key and json name.
	 */
	private String URL_GET_DATE_INDEX() {
		return URL
				+ String.format(Locale.US, "?API_KEY=%s&json=%s", API_KEY,
						JSON.get_date_index);
	}
}

/*
 * Static helpers for the JSON API data: resizing bitmaps, creating a folder on external storage,
 * picking a thumbnail URL from a post, and building display names for authors and comments.
 * CreatePrivatePath sets the shared CachePath and CreateFolderCach fields. The two thumbnail
 * methods walk the same post fields with opposite size preferences and return an empty string when
 * no URL is longer than six characters. getCommentName builds on getAuthorName.
 */
package obnotec.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import bejo.jsonapi.Attachment;
import bejo.jsonapi.Author;
import bejo.jsonapi.Comment;
import bejo.jsonapi.Post;

import java.io.File;

public class JA_Config {

    /**
     * True only after CreatePrivatePath found or created the folder; false after a failed mkdirs
     * or any exception.
     */
    public static boolean CreateFolderCach = false;
    /**
     * Set by CreatePrivatePath to the external storage root, a file separator and the package
     * name.
     */
    public static String CachePath;

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 100x100 gives
     * factors 0.5 and 1.0.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int desiredWidth, int desiredHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) desiredWidth) / width;
        float scaleHeight = ((float) desiredHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled, so callers must not use it after this call; at the same size
        // createBitmap hands back the input itself, which is then kept.
        if (resizedBitmap != image)
            image.recycle();
        return resizedBitmap;
    }

    public static void CreatePrivatePath(Context context) {
        try {
            // Built before the existence check, so CachePath is set even when creating the folder
            // then fails.
            CachePath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();


            File appDir = new File(CachePath);
            // When nothing exists at the path, mkdirs creates it and any missing parents; an
            // existing entry counts as ready.
            if (!appDir.exists() && !appDir.isDirectory()) {
                boolean IsOk = appDir.mkdirs();
                if (IsOk == true) {
                    CreateFolderCach = true;
                } else {
                    CreateFolderCach = false;
                }
            } else {
                CreateFolderCach = true;
            }
        } catch (Exception e) {
            CreateFolderCach = false;
            e.printStackTrace();

        }
    }

    /**
     * Tries the smallest sizes first: post.thumbnail when its trimmed text has more than six
     * characters, then thumbnail_images from thumbnail up to full, then attachments in list order.
     * Example: with no usable thumbnail or thumbnail_images, the first attachment with any usable
     * size wins.
     */
    public static String getThumbSmall(Post post) {
        if (post == null) {
            return "";
        }

        if (post.thumbnail.trim().length() > 6) {
            // Only the trimmed copy is checked; the field is returned untrimmed.
            return post.thumbnail;
        }


        if (post.thumbnail_images != null) {
            if (post.thumbnail_images.thumbnail != null && post.thumbnail_images.thumbnail.url.length() > 6) {
                return post.thumbnail_images.thumbnail.url;
            } else if (post.thumbnail_images.medium != null && post.thumbnail_images.medium.url.length() > 6) {
                return post.thumbnail_images.medium.url;
            } else if (post.thumbnail_images.post_thumbnail != null && post.thumbnail_images.post_thumbnail.url.length() > 6) {
                return post.thumbnail_images.post_thumbnail.url;
            } else if (post.thumbnail_images.large != null && post.thumbnail_images.large.url.length() > 6) {
                return post.thumbnail_images.large.url;
            } else if (post.thumbnail_images.full != null && post.thumbnail_images.full.url.length() > 6) {
                return post.thumbnail_images.full.url;
            }

        }


        if (post.attachments != null && post.attachments.size() > 0) {


            // Stops at the first attachment that has a usable size, even when a later one has a
            // smaller image.
            for (Attachment att : post.attachments) {
                if (att.images != null) {
                    if (att.images.thumbnail != null && att.images.thumbnail.url.length() > 6) {
                        return att.images.thumbnail.url;
                    } else if (att.images.medium != null && att.images.medium.url.length() > 6) {
                        return att.images.medium.url;
                    } else if (att.images.post_thumbnail != null && att.images.post_thumbnail.url.length() > 6) {
                        return att.images.post_thumbnail.url;
                    } else if (att.images.large != null && att.images.large.url.length() > 6) {
                        return att.images.large.url;
                    } else if (att.images.full != null && att.images.full.url.length() > 6) {
                        return att.images.full.url;
                    }
                }
            }

        }

        return "";
    }

    /**
     * Prefers large images: thumbnail_images large, full, medium, post_thumbnail, thumbnail; then
     * attachments, full first; post.thumbnail only last. Within thumbnail_images large comes
     * before full, but for attachments full comes before large.
     */
    public static String getThumbLarg(Post post) {

        if (post == null) {
            return "";
        }

        if (post.thumbnail_images != null) {
            if (post.thumbnail_images.large != null && post.thumbnail_images.large.url.length() > 6) {
                return post.thumbnail_images.large.url;
            } else if (post.thumbnail_images.full != null && post.thumbnail_images.full.url.length() > 6) {
                return post.thumbnail_images.full.url;
            } else if (post.thumbnail_images.medium != null && post.thumbnail_images.medium.url.length() > 6) {
                return post.thumbnail_images.medium.url;
            } else if (post.thumbnail_images.post_thumbnail != null && post.thumbnail_images.post_thumbnail.url.length() > 6) {
                return post.thumbnail_images.post_thumbnail.url;
            } else if (post.thumbnail_images.thumbnail != null && post.thumbnail_images.thumbnail.url.length() > 6) {
                return post.thumbnail_images.thumbnail.url;
            }
        }

        if (post.attachments != null && post.attachments.size() > 0) {


            for (Attachment att : post.attachments) {
                if (att.images != null) {
                    if (att.images.full != null && att.images.full.url.length() > 6) {
                        return att.images.full.url;
                    } else if (att.images.large != null && att.images.large.url.length() > 6) {
                        return att.images.large.url;
                    } else if (att.images.medium != null && att.images.medium.url.length() > 6) {
                        return att.images.medium.url;
                    } else if (att.images.post_thumbnail != null && att.images.post_thumbnail.url.length() > 6) {
                        return att.images.post_thumbnail.url;
                    } else if (att.images.thumbnail != null && att.images.thumbnail.url.length() > 6) {
                        return att.images.thumbnail.url;
                    }
                }
            }

        }


        // Checked last, unlike getThumbSmall, so any sized image in thumbnail_images or the
        // attachments takes precedence.
        if ((post.thumbnail.trim().length() > 6)) {
            return post.thumbnail;
        }


        return "";
    }

    public static String getAuthorName(Author author) {

        if (author == null) {
            return "";
        } else {
            // Joined without a space only to measure the length: "ab" and "cd" give 4, so "ab cd"
            // is returned; "a" and "bc" give 3 and fall through.
            String fullName = author.first_name + author.last_name;
            String authorName = "";
            if (fullName.length() >= 4) {
                authorName = author.first_name + " " + author.last_name;
            } else if (author.nickname.length() > author.name.length()) {
                authorName = author.nickname;
            } else {
                authorName = author.name;
            }
            return authorName;

        }

    }

    public static String getCommentName(Comment comment) {
        if (comment == null) {
            return "";
        } else {
            // A null author gives an empty name, so comment.name is used; it is also used when the
            // author fields yield an empty string.
            String name = getAuthorName(comment.author);
            if ("".equals(name)) {
                name = comment.name;
            }
            return name;
        }
    }
}

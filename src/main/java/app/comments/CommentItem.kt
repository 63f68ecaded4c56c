/*
 * Builds one row of a comment list from a Comment entity. The constructor works out every fixed
 * value once: author name, name color, icon URL, formatted time, reply label, and the isSelf,
 * isReportable and isReplyable flags. The bind(viewBinding) pass writes those values into the
 * views and rebuilds the image strip. The bind(viewHolder) pass then attaches click listeners that
 * forward image and action taps to the Groupie click listener, and unbind removes them.
 */
package app.comments

import app.account.UserSession
import app.core.DistributionPrefs
import app.ui.binding.CommentItemBinding
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.OnItemLongClickListener
import com.xwray.groupie.viewbinding.BindableItem
import com.xwray.groupie.viewbinding.GroupieViewHolder
import com.zenvevex.R
import com.zenvevex.api.entity.Comment
import com.zenvevex.presentation.common.view.NetworkImageView
import java.text.DateFormat
import java.util.Date

class CommentItem(
    val comment: Comment,
    private val distributionId: String,
    userSession: UserSession?,
    context: Context
) : BindableItem<CommentItemBinding>() {

    /**
     * Keeps the application context, so the item does not hold on to the context passed in.
     */
    private val appContext = context.applicationContext

    // The name color depends only on whether the author is an admin
    private val nameColor: ColorStateList = appContext.run {
        val color = if (comment.isAdmin) {
            R.color.basic_primary_text
        } else {
            android.R.color.primary_text_light
        }

        // From API 23 Context.getColorStateList is used; older versions fall back to the Resources
        // method.
        if (23 <= Build.VERSION.SDK_INT) getColorStateList(color) else resources.getColorStateList(color)
    }
    private val authorName: String = buildAuthorName(
        appContext,
        comment.user?.userName,
        comment.displayName
    )
    /**
     * A blank icon URL is treated the same as no icon.
     */
    private val profileIconUrl: String? = comment.user?.profileIcon?.takeUnless(String::isBlank)
    /**
     * createdAt is in seconds, and Date wants milliseconds. The 1000L literal keeps the
     * multiplication in Long, so 1,700,000,000 becomes 1,700,000,000,000 without Int overflow.
     */
    private val createdAtText: String =
        DATE_FORMAT.format(Date(1000L * comment.createdAt))
    private val replyText: String
    private val imageSize: Int
    val isSelf: Boolean
    val isVisible: Boolean = !comment.isViolated
    val isReportable: Boolean
    val isReplyable: Boolean
    val commentId: Int = comment.id

    init {
        // A parent author without "#" is used as a user name. One with "#" loses its first
        // character and is shown as a reserved display name, so "#guest" becomes "guest".
        val parentAuthor = comment.parentAuthor?.takeUnless { it.contains("#") }
        val parentReserved = comment.parentAuthor?.takeIf { it.contains("#") }?.substring(1)
        replyText = appContext.getString(
            R.string.reply_n,
            buildAuthorName(appContext, parentAuthor, parentReserved)
        )

        imageSize = context.resources.getDimensionPixelSize(R.dimen.comment_image_size)

        // Registered authors are matched by user name against the session. Anonymous authors are
        // matched by display name against the name stored for this distribution.
        isSelf = if (comment.user != null) {
            comment.user?.userName == userSession?.user?.userName
        } else {
            comment.displayName == DistributionPrefs.getDisplayName(appContext, distributionId)
        }

        // Reporting is blocked for your own comments, admin comments and comments already flagged
        // as violated. Replying is blocked only for the first two.
        isReportable = !(isSelf || comment.isAdmin || comment.isViolated)
        isReplyable = !(isSelf || comment.isAdmin)
    }

    override fun getLayout() = R.layout.simple_comment_item

    override fun bind(
        viewHolder: GroupieViewHolder<CommentItemBinding>,
        position: Int,
        payloads: MutableList<Any>,
        processor: OnItemClickListener?,
        clicker: OnItemLongClickListener?
    ) {
        // This runs after super.bind, which fills the views, so the image children it loops over
        // already exist.
        super.bind(viewHolder, position, payloads, processor, clicker)

        with(viewHolder.binding.icbcImageContainer) {
            for (i in 0 until childCount) {
                getChildAt(i).setOnClickListener {
                    processor?.onItemClick(this@CommentItem, it)
                }
            }
        }

        viewHolder.binding.icbcAction.setOnClickListener {
            processor?.onItemClick(this@CommentItem, it)
        }
    }

    /**
     * Clearing the listeners keeps recycled views from calling back into this item.
     */
    override fun unbind(viewHolder: GroupieViewHolder<CommentItemBinding>) {
        super.unbind(viewHolder)

        with(viewHolder.binding.icbcImageContainer) {
            for (i in 0 until childCount) {
                getChildAt(i).setOnClickListener(null)
            }
        }

        viewHolder.binding.icbcAction.setOnClickListener(null)
    }

    override fun bind(viewBinding: CommentItemBinding, position: Int) {
        viewBinding.icbcUserName.text = authorName
        viewBinding.icbcUserName.setTextColor(nameColor)

        // For anonymous comments the network image is cleared before the fixed anonymous icon is
        // set.
        if (comment.user != null) {
            viewBinding.icbcUserIcon.setImageUrl(profileIconUrl)
        } else {
            viewBinding.icbcUserIcon.clear()
            viewBinding.icbcUserIcon.setImageResource(R.drawable.ic_anonymous_icon)
        }

        // A hash of "a1" shows as "#a1". A null hash leaves the view empty.
        viewBinding.icbcUserHash.text = comment.userHash?.let { "#$it" } ?: ""

        // Violated comments show a fixed notice instead of their message.
        viewBinding.icbcMessage.text = if (comment.isViolated) {
            appContext.getString(R.string.this_comment_was_deleted_or_violated_community_rules)
        } else {
            comment.message
        }

        viewBinding.icbcReply.apply {
            visibility = if (comment.parent > 0) View.VISIBLE else View.GONE
        }

        // Only comments with a positive parent id get the reply label.
        if (comment.parent > 0) {
            viewBinding.icbcReply.text = replyText
            viewBinding.icbcReply.visibility = View.VISIBLE
        } else {
            viewBinding.icbcReply.visibility = View.GONE
        }

        viewBinding.icbcCreatedAt.text = createdAtText

        with(viewBinding.icbcImageContainer) {
            // Recycled rows may still hold images from another comment, so the container is
            // emptied first.
            removeAllViews()

            val context = viewBinding.root.context
            // A null image list adds no images.
            val imageUrls = comment.imageUrls ?: emptyArray()

            for (i in imageUrls.indices) {
                val url = imageUrls[i]
                val image = NetworkImageView(context, imageSize, imageSize).apply {
                    id = R.id.image_view
                    adjustViewBounds = false
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setSquare(true)
                }

                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageSize
                ).apply {
                    marginEnd = appContext.resources.getDimensionPixelSize(R.dimen.default_medium_margin)
                }

                addView(image, lp)

                image.setImageUrl(url)

                // Stores the URL on the image view, so a listener given this view can read it.
                image.setTag(R.id.item_tag, url)
            }
        }
    }

    override fun initializeViewBinding(view: View) = CommentItemBinding.bind(view)

    companion object {

        // One formatter, shared by all items, using the short date and time style of the default
        // locale.
        private val DATE_FORMAT =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

        private fun buildAuthorName(
            context: Context,
            userName: String?,
            displayName: String?
        ): String {
            // Uses the user name if there is one. Otherwise it formats the display name as a
            // reserved user, and if that is also null it uses the anonymous label.
            return userName ?: (if (displayName != null) context.getString(R.string.reserved_user_n, displayName) else null
                    ?: context.getString(R.string.anonymous))
        }
    }
}

/*
 * Hold-to-record voice button that takes every touch in its area. A press inside the button layout
 * starts a session; lifting the finger or leaving that layout cancels it. A press first checks
 * RECORD_AUDIO through Permissions and reports onBusy if it is missing. Otherwise, with a listener
 * set, it calls onStart, hides the idle ripple, plays an asset start sound and shows a decoration
 * GIF. The recording flag links the touch handler to cancelRecording, stopRecording,
 * stopRecordAnim and reset. These switch between the parsing GIF, the idle button and the
 * introduce animation, and flip isEnabled, which gates all touch handling.
 */
package com.lansalix.ad.ui.custom

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lansalix.ad.R
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.AppUtils
import compat.Permissions
import java.io.IOException

internal open class CustomVoiceImage @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private lateinit var btnAnimation: ImageView
  private lateinit var decorationAnim: ImageView
  private lateinit var btnLayout: FrameLayout
  private lateinit var introduceLayout: FrameLayout
  /**
   * Assigned in init after initViews, which uses the constructor parameter instead; showIntroduce
   * reads this field.
   */
  private lateinit var context: Context
  private lateinit var ripple: RippleView
  private lateinit var btn: ImageView
  private lateinit var readingIcon: ImageView
  private lateinit var introduceAnim:ImageView
  private lateinit var introduceProgress:CircularProgressView
  private lateinit var parseIcon: ImageView
  /**
   * True only between a handled ACTION_DOWN and the next cancel, stop or reset. Up and move events
   * act only while it is set.
   */
  private var recording = false

  var recordListener: RecordListener? = null
    private set

  val voiceImage: ImageView
    get() = btn

  val micImage: ImageView
    get() = btn

  val readingGif: ImageView
    get() = readingIcon

  val mContext: Context
    get() = context

  init {
    this.initViews(context)
    this.context = context
  }

  /**
   * 展示临时动画
   */
  open fun showIntroduce(){
    // Disabling here makes onTouchEvent swallow every event until reset runs.
    isEnabled = false
    introduceLayout.visibility = View.VISIBLE
    btnLayout.visibility = View.INVISIBLE

    Glide.with(context).asGif().load(R.drawable.xz_voice_voice_introduce).into(introduceAnim)
  }

  private fun initViews(context: Context) {
    // Inflated with attachToRoot false and added by addView below, so each findViewById searches
    // the inflated subtree before it joins this view.
    val view = LayoutInflater.from(context).inflate(R.layout.xzvoice_weight_voice_btn_layout, this, false)
    btnAnimation = view.findViewById(R.id.detail_voice_btn_animation)
    decorationAnim = view.findViewById(R.id.detail_voice_decoration_animation)
    btnLayout = view.findViewById(R.id.detail_voice_btn_layout)
    ripple = view.findViewById(R.id.detail_voice_ripple)
    btn = view.findViewById(R.id.detail_voice_btn)
    readingIcon = view.findViewById(R.id.xzvoice_iv_reading)
    introduceAnim = view.findViewById(R.id.iv_voice_introduce_anim)
    introduceLayout = view.findViewById(R.id.fl_voice_introduce)
    introduceProgress = view.findViewById(R.id.progressbar)
    parseIcon = view.findViewById(R.id.iv_voice_parse)
    addView(view)
  }

  /**
   * Same steps as stopRecordAnim, plus an onReset callback that is sent before the state changes.
   */
  open fun stopRecording() {
    recordListener?.onReset()
    recording = false
    btnAnimation.visibility = GONE
    parseIcon.visibility = INVISIBLE
    decorationAnim.visibility = GONE
    // Setting animating back to true and invalidating restarts the ripple's self-invalidating draw
    // loop, which stopped when a press set it to false.
    ripple.animating = true
    ripple.invalidate()
  }

  /**
   * Shows the parsing GIF, notifies onIdle and leaves the view disabled. Further presses are
   * swallowed until reset re-enables it, and the ripple stays hidden meanwhile.
   */
  open fun cancelRecording() {
    decorationAnim.visibility = INVISIBLE
    readingIcon.visibility = INVISIBLE
    recording = false
    btnAnimation.visibility = INVISIBLE
    parseIcon.visibility = VISIBLE
    Glide.with(this).asGif().load(R.drawable.xz_voice_detail_voice_btn_image_animation_dialog).into(parseIcon)
    recordListener?.onIdle()
    isEnabled = false
  }

  open fun getVoiceImageLayout():View?{
    return btnLayout
  }

  open fun getVoiceIntroduceLayout():View{
    return introduceLayout
  }

  open val voiceIntroduceProgress: CircularProgressView
    get() = introduceProgress

  /**
   * 停止录音动画（不通知 onReset）
   */
  open fun stopRecordAnim() {
    recording = false
    btnAnimation.visibility = GONE
    parseIcon.visibility = INVISIBLE
    decorationAnim.visibility = GONE
    ripple.animating = true
    ripple.invalidate()
  }

  /**
   * 恢复到等待按下的状态
   */
  open fun reset() {
    // Reuses stopRecordAnim, so the listener gets no onReset from this path.
    stopRecordAnim()
    introduceLayout.visibility = View.GONE
    btnLayout.visibility = View.VISIBLE
    btn.visibility = View.VISIBLE
    readingIcon.visibility = View.INVISIBLE
    isEnabled = true
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Intercepting every event keeps children such as btn from consuming touches, so all gestures
    // reach onTouchEvent below.
    return true
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if(!isEnabled){
      // While disabled the gesture is still consumed, so nothing behind this view receives it.
      return true
    }

    // Bounds of btnLayout in this view's coordinates. E.g. left 40 and right 200 accept a press at
    // x 120 and reject one at x 210.
    val locationX = intArrayOf(btnLayout.left, btnLayout.right)
    val locationY = intArrayOf(btnLayout.top, btnLayout.bottom)

    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        val eventX = event.x
        val eventY = event.y
        return when {
          // Returning false for a press outside the layout declines the gesture, so its later up
          // and move events never arrive here.
          eventX > locationX[1] || eventX < locationX[0]  ->
            false
          eventY > locationY[1] || eventY < locationY[0]  ->
            false
          else -> {
            val permissionState = Permissions.check(SpeechVoice.application, Manifest.permission.RECORD_AUDIO)
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
              // Without a listener the press is still consumed, but nothing starts and recording
              // stays false.
              if (recordListener != null) {

                // micBusy only feeds the log line below; onStart is called whether or not another
                // client holds the microphone.
                var micBusy = false
                // activeRecordingConfigurations exists only from API 24, so older devices always
                // log the microphone as free.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  val audioManager = SpeechVoice.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                  val configurations = audioManager.activeRecordingConfigurations
                  for (configuration in configurations) {
                    if (configuration.clientAudioSource == MediaRecorder.AudioSource.MIC) {
                      // 麦克已被占用
                      micBusy = true
                      break
                    }
                  }
                }
                AppUtils.log(if(micBusy)"麦克风被占用" else "麦克风未被占用")

                recordListener?.onStart()
                recording = true
                // Hides the idle ripple for the length of the session; stopRecording and
                // stopRecordAnim turn it back on.
                ripple.animating = false
                val mediaPlayer = MediaPlayer()

                val afd: AssetFileDescriptor?

                val assetManager = resources.assets
                try {
                  // If the asset is missing the IOException is caught and recording proceeds
                  // without the start sound; the player is released then or when the sound ends.
                  afd = assetManager.openFd("start_record_voice.mp3")
                  mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                  afd.close()
                  mediaPlayer.setOnCompletionListener { it.release() }
                  mediaPlayer.prepare()
                  mediaPlayer.start()
                } catch (e: IOException) {
                  mediaPlayer.release()
                  e.printStackTrace()
                }



                decorationAnim.visibility = VISIBLE
                Glide.with(this).asGif().load(R.drawable.xz_voice_detail_voice_decoration_animation_dialog).into(decorationAnim)
                true
              } else
                true
            } else{
              // Missing RECORD_AUDIO permission is reported as onBusy, and no permission request
              // is made here.
              recordListener?.onBusy()
              return true
            }
          }
        }
      }
      MotionEvent.ACTION_UP -> {
        return if (recordListener != null && recording)
          // Lifting the finger goes through cancelRecording, which calls onIdle, not onStop or
          // onCancel.
          cancelRecording().let { true }
        else
          true
      }
      MotionEvent.ACTION_MOVE -> {
        // Bounds are in this view's coordinates, as event.x and event.y are.
        val eventX = event.x
        val eventY = event.y
        if ((eventX > locationX[1] || eventX < locationX[0] || eventY > locationY[1] || eventY < locationY[0]) && recordListener != null
          && recording) {
          // Dragging out of btnLayout ends the session the same way lifting does. Once recording
          // is false, later moves do nothing.
          cancelRecording()
        }
        return true
      }
    }
    return true
  }

  open fun setRecordListener(recordListener: RecordListener) {
    this.recordListener = recordListener
  }

  /**
   * Only onStart, onBusy, onIdle and onReset are invoked anywhere in this class.
   */
  interface RecordListener {
    fun onStart()

    fun onStop()

    fun onBusy()

    fun onCancel()

    fun onIdle()

    fun onReset()

    fun onRecordDisabled()

    fun onRecordEnabled()
  }
}

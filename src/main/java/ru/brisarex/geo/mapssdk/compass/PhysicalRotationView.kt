/*
 * Turns an image view toward a target angle by simulating a damped rotor instead of snapping to
 * it. rotationUpdate sets the target angle0 and switches animation on. While it is on, each onDraw
 * calls angleRecalculate to advance the angle one step from the last two positions and their
 * timestamps, applies the result as the view's rotation, and invalidates to get the next frame.
 * The loop stops once a step moves the angle by less than ANGLE_DELTA_THRESHOLD, or when the view
 * is detached. The step history is saved with the instance state and restored from it.
 */
package ru.brisarex.geo.mapssdk.compass

import android.content.Context
import android.graphics.Canvas
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * Виджет поворота на основании физических параметров, для роз и компасов
 * Анимация вырабатывается по физическим (классическая механика) формулам.
 */
class PhysicalRotationView : AppCompatImageView {

  /**
   * time1 and time2 are the wall-clock times in milliseconds of the last two steps, newest first.
   */
  var time1 = 0L
  var time2 = 0L
  /**
   * angle0 is the target; angle1 and angle2 are the angles at time1 and time2, in degrees.
   */
  var angle0 = 0f
  var angle1 = 0f
  var angle2 = 0f
  var angleLastDrawn = 0f

  /**
   * Момент инерции вокруг оси
   */
  var inertiaMoment = INERTIA_MOMENT_DEFAULT
  /**
   * Логирифмический декремент затухания
   */
  var alphaExt = ALPHA_DEFAULT
  /**
   * Коэф. преобразования механомента сил в угловое ускорение
   */
  var mB = MB_DEFAULT

  /**
   * While true, onDraw keeps stepping and invalidating itself.
   */
  var animationOn = false

  /**
   * Solves I·(a−2a1+a2)/(dt1·dt2) + alpha·(a−a1)/dt1 = mB·sin(angle0−angle1) for the new angle a.
   * With defaults, dt1=dt2=0.02, angle1=angle2=0 and target 90: g1=250, g2=500, torque term 1000,
   * so a=1000/750≈1.33. Returns true only if the new angle differs by at least the threshold from
   * the last drawn one.
   */
  private fun angleRecalculate(timeNew: Long): Boolean {

    var needUpdate = false

    if (timeNew == time1) return false

    var dt1: Float
    val dt2: Float

    dt1 = ((timeNew - time1) / 1000f)
    // After a 2 s pause dt1 would be 2; time1 is moved back to timeNew−250 ms so the step uses
    // 0.25 s.
    if (dt1 > TIME_DELTA_THRESHOLD) {
      // шаг времени слишком велик - ограничиваем его
      time1 = timeNew - (1000 * TIME_DELTA_THRESHOLD).roundToLong()
      dt1 = TIME_DELTA_THRESHOLD
    }

    // после отработки случая дельта времени выше дефолтной тау
    dt2 = min((time1 - time2) / 1000f, TIME_DELTA_THRESHOLD)


    val g1 = inertiaMoment / dt1 / dt2
    val g2 = alphaExt / dt1
    val a1 = mB.let {
      // This is sin(angle0−angle1), so the pull is strongest at 90° off and changes sign past
      // 180°, turning the shorter way.
      val torque =
        sin(Math.toRadians(angle0.toDouble())) * cos(Math.toRadians(angle1.toDouble())) -
          sin(Math.toRadians(angle1.toDouble())) * cos(Math.toRadians(angle0.toDouble()))
      it * torque.toFloat()
    }

    val angle = (g1 * (2 * angle1 - angle2) + g2 * angle1 + a1) / (g1 + g2)

    // Shift the history so the next call sees this step as the previous one.
    angle2 = angle1
    angle1 = angle
    time2 = time1
    time1 = timeNew

    // стоит ли обновить угол?
    if (!(abs(angleLastDrawn - angle) < ANGLE_DELTA_THRESHOLD)) {
      angleLastDrawn = angle1
      needUpdate = true
    }

    return needUpdate
  }

  /**
   *
   * @param animated Анимировано
   * false - Резкое обновление угла
   */
  fun rotationUpdate(
    angle: Float,
    animated: Boolean
  ) {
    // Animated: only the target moves and the simulation carries the angle there; the frame is
    // requested only for a noticeable target change.
    if (animated) {
      if (abs(angle0 - angle) > ANGLE_DELTA_THRESHOLD) {
        angle0 = angle
        invalidate()
      }
      animationOn = true
    } else {
      // Jump: both history angles equal the target, so the next step starts at rest at the target.
      angle1 = angle
      angle2 = angle
      angle0 = angle
      angleLastDrawn = angle
      invalidate()
      // отключаем анимацию
      animationOn = false
    }
  }

  @Suppress("unused")
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
    super(context, attrs, defStyleAttr)


  @Suppress("unused")
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


  @Suppress("unused")
  constructor(context: Context) : super(context)

  override fun onDetachedFromWindow() {
    animationOn = false
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    if (animationOn) {
      val time = System.currentTimeMillis()
      if (angleRecalculate(time)) {
        rotation = angle1
      } else {
        animationOn = false
      }
    } else {
      rotation = angle1
    }
    super.onDraw(canvas)
    if (animationOn) invalidate()
  }


  /**
   * Установка физических параметров.
   * Отрицательные значения заменяются значениями по умолчанию.
   * @param inertiaMoment момент инерции
   * @param alphaExt логарифмический декремент
   * @param mb коэффициент преобразования момента сил в угловое ускорение
   */

  @Suppress("unused")
  fun setPhysical(inertiaMoment: Float, alphaExt: Float, mb: Float) {
    // Zero is accepted; only negative values fall back to the defaults.
    this.inertiaMoment = if (inertiaMoment >= 0) inertiaMoment else INERTIA_MOMENT_DEFAULT
    this.alphaExt = if (alphaExt >= 0) alphaExt else ALPHA_DEFAULT
    this.mB = if (mb >= 0) mb else MB_DEFAULT
  }


  /**
   * Saved history of the simulation; fields are written in the order createFromParcel reads them
   * back, so the two must change together.
   */
  data class RotationState(
    val outState: Parcelable?,
    val time1: Long,
    val time2: Long,
    val angle1: Float,
    val angle2: Float,
    val angle0: Float,
    val angleLastDrawn: Float,
    val animationOn: Boolean
  ) : View.BaseSavedState(outState) {

    override fun writeToParcel(
      out: Parcel,
      flags: Int
    ) {
      out.writeParcelable(outState, flags)
      out.writeLong(time1)
      out.writeLong(time2)
      out.writeFloat(angle1)
      out.writeFloat(angle2)
      out.writeFloat(angle0)
      out.writeFloat(angleLastDrawn)
      out.writeInt(if (animationOn) 1 else 0)
    }

    override fun describeContents(): Int {
      return 0
    }

    class Creator : Parcelable.Creator<RotationState> {
      override fun createFromParcel(parcel: Parcel): RotationState {
        return RotationState(
          parcel.readParcelable(RotationState::class.java.classLoader),
          parcel.readLong(),
          parcel.readLong(),
          parcel.readFloat(),
          parcel.readFloat(),
          parcel.readFloat(),
          parcel.readFloat(),
          parcel.readInt() != 0
        )
      }

      override fun newArray(size: Int): Array<RotationState?> {
        return arrayOfNulls(size)
      }
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<RotationState> = Creator()
    }
  }

  override fun onSaveInstanceState(): Parcelable {
    return RotationState(
      super.onSaveInstanceState(),
      time1,
      time2,
      angle1,
      angle2,
      angle0,
      angleLastDrawn,
      animationOn
    )
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    // Casts without checking, so the state must be the one returned by onSaveInstanceState.
    val savedState = state as RotationState
    super.onRestoreInstanceState(savedState.superState)
    // The restored times are old wall-clock values; the dt clamp in angleRecalculate limits the
    // first step after restoring.
    time1 = savedState.time1
    time2 = savedState.time2
    angle0 = savedState.angle0
    angle1 = savedState.angle1
    angle2 = savedState.angle2
    angleLastDrawn = savedState.angleLastDrawn
    animationOn = savedState.animationOn
  }

  companion object {
    /**
     * Коэффициент преобразования механ. момента сил в угловое ускорение
     */
    const val MB_DEFAULT = 1e3f
    /**
     * Логарифмический декремент
     */
    const val ALPHA_DEFAULT = 10.0f

    /**
     * Момент инерции кг*м^2
     */
    const val INERTIA_MOMENT_DEFAULT = 0.10f

    /**
     * Longest time step in seconds used by the integration.
     */
    const val TIME_DELTA_THRESHOLD = 0.25f

    /**
     * Smallest angle change in degrees that counts as movement.
     */
    const val ANGLE_DELTA_THRESHOLD = 0.01f
  }
}

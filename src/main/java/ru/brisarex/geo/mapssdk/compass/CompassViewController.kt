/*
 * Coordinates the map compass by sending three event sources, map events, the my-location button
 * and magnetometer readings, to handlers chosen for the current CompassMode. Each mode change asks
 * modeSwitcher for a state object, then applies it with the two delegates, the magnetometer bus
 * and onSensorsEvent as the sensor callback. initialize must be called before any events matter,
 * because every handler works from the delegates stored there. release drops the stored delegates
 * and the map and button subscriptions.
 */
package ru.brisarex.geo.mapssdk.compass

import ru.brisarex.geo.data.MapMode
import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.compass.handlers.map.CompassMapHandlerSelector
import ru.brisarex.geo.mapssdk.compass.handlers.sensor.CompassSensorHandlerSelector
import ru.brisarex.geo.mapssdk.compass.mode.CompassMode
import ru.brisarex.geo.mapssdk.compass.mode.ModeSwitcher
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnEvent
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnEventBus
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Move
import ru.brisarex.geo.mapssdk.map.event.OnMapClicked
import ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked

/**
 * Реализация контроллера компаса карты.
 */
internal class CompassViewController (
    private val myLocationBtnEventBus: MyLocationBtnEventBus,
    private val modeSwitcher: ModeSwitcher,
    private val compassMapHandlerSelector: CompassMapHandlerSelector,
    private val magnetometerEventBus: EventBus<Vector3>,
    private val sensorHandlerSelector: CompassSensorHandlerSelector
) : CompassController
{
    // Null before initialize and after release; handlers receive it as nullable rather than
    // failing.
    private var viewDelegate: CompassViewDelegate? = null

    private var mapViewDelegate: MapViewDelegate? = null

    /**
     * Обработчик нажатия на кнопку "моё местоположение".
     */
    private fun onCurrentLocationBtnClick(event: MyLocationBtnEvent) {
        // Button events arriving before initialize or after release are ignored.
        val map = mapViewDelegate ?: return
        // Mode cycling happens only when the map allows zoom and rotation, and only for
        // ButtonClicked events.
        if (map.isZoomRotateEnabled && event == MyLocationBtnEvent.ButtonClicked) {
            // 1. Установить вид компаса для переключения состояний.
            val cState = modeSwitcher.switchToNextMode()
            // 2. Установить состояние карты и компаса.
            cState.applyState(viewDelegate, mapViewDelegate, magnetometerEventBus, onSensorEvent = this::onSensorsEvent)
        }
    }

    /**
     * Обработчик событий карты.
     */
    private fun onMapEvent(event: MapViewEvent) {
        if (event is Move || event is OnMapClicked || event is OnMapLongClicked) {
            // Only user gestures break out of a tracking mode; moves made by code leave the mode
            // unchanged.
            if (event.userInitiated) {
                if (modeSwitcher.currentMode != CompassMode.Paired) {
                    // 1. Установить вид компаса для переключения состояний.
                    val cState = modeSwitcher.resetToPairedMode()
                    // 2. Установить состояние карты и компаса.
                    cState.applyState(viewDelegate, mapViewDelegate, magnetometerEventBus, onSensorEvent = this::onSensorsEvent)
                }
            }
        }
        // Получить обработчик сообщений карты и отправить событие для обработки.
        val stateHandler = compassMapHandlerSelector.selectHandler(modeSwitcher.currentMode)
        // Runs for every event, including the gesture that just reset the mode, so the Paired
        // handler sees that gesture.
        stateHandler.handleEvent(event, viewDelegate, mapViewDelegate)

    }

    /**
     * Обработчик событий датчиков.
     */
    private fun onSensorsEvent(eventData: Vector3) {
        // EMPTY readings are dropped before any handler is selected.
        if (eventData != Vector3.EMPTY) {
            // Получить обработчик для режима.
            val stateHandler = sensorHandlerSelector.selectHandler(modeSwitcher.currentMode)
            stateHandler.handleEvent(eventData, viewDelegate, mapViewDelegate)
        }
    }

    // The delegates are stored before subscribing, so the first callbacks already find them. The
    // default state is applied last, once subscriptions exist.
    override fun initialize(view: CompassViewDelegate, mapViewDelegate: MapViewDelegate) {
        this.viewDelegate = view
        this.mapViewDelegate = mapViewDelegate
        mapViewDelegate.subscribe(this::onMapEvent)
        myLocationBtnEventBus.subscribe(this::onCurrentLocationBtnClick)
        // Установить первоначальное состояние компаса.
        val cState = modeSwitcher.resetToDefaultMode()
        cState.applyState(viewDelegate, mapViewDelegate, magnetometerEventBus, onSensorEvent = this::onSensorsEvent)
    }

    // modeSwitcher is not touched here; a later initialize starts again from resetToDefaultMode.
    override fun release() {
        mapViewDelegate?.unsubscribe(this::onMapEvent)
        myLocationBtnEventBus.unsubscribe(this::onCurrentLocationBtnClick)
        viewDelegate = null
        mapViewDelegate = null
    }

    override fun setMode(mode: MapMode) {
        // 1. Установить вид компаса для переключения состояний.
        val cState = when (mode) {
            // The when is used as an expression, so adding a MapMode value will not compile until
            // it is mapped. For example, FollowBearingAndLocation selects LiveArrow.
            MapMode.Initial -> modeSwitcher.resetToDefaultMode()
            MapMode.Free -> modeSwitcher.switchToParticularMode(CompassMode.Paired)
            MapMode.FollowLocation -> modeSwitcher.switchToParticularMode(CompassMode.LiveBackground)
            MapMode.FollowBearingAndLocation -> modeSwitcher.switchToParticularMode(CompassMode.LiveArrow)
        }
        // 2. Установить состояние карты и компаса.
        cState.applyState(viewDelegate, mapViewDelegate, magnetometerEventBus, onSensorEvent = this::onSensorsEvent)
    }

    companion object {
        /**
         * LiveArrow is the same mode that setMode chooses for FollowBearingAndLocation.
         */
        internal val DEFAULT_MODE = CompassMode.LiveArrow
    }
}

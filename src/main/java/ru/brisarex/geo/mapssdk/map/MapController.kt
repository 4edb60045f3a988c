package ru.brisarex.geo.mapssdk.map

import ru.brisarex.geo.data.Cluster
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.LocationSource
import ru.brisarex.geo.data.MapBounds
import ru.brisarex.geo.data.MapCameraOptions
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapStyle
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.OrientationSource
import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.data.layers.Layer
import ru.brisarex.geo.data.layers.MapDataSource

interface MapController {

    /** Возвращает направление просмотра карты
     */
    val bearing: Double?

    /** Возвращает текущие координаты центра
     */
    val centerCoordinates: LatLon

    /** Возвращает цвет маркера текущей позиции в HEX
     */
    val currentLocationMarkerColor: String

    /** Возвращает границы видимой карты
     */
    val mapBounds: MapBounds

    /** Возвращает масштаб карты
     */
    val scale: Double?

    /** Возвращает текущий зум
     */
    val zoom: Double?


    /** Инициализировать провайдера LocationEventBus
     */
    fun setLocationSource(source: LocationSource)

    /** Инициализировать провайдера OrientationEventBus
     */
    fun setOrientationSource(source: OrientationSource)

    /** Изменить отступы от краев экрана до краев карты
     */
    fun setPadding(left: Double, top: Double, right: Double, bottom: Double, animated: Boolean)

    /** Изменить текущее местоположение
     */
    fun setCurrentLocation(mapLocation: MapLocation)

    /** Изменить координаты центра карты
     */
    fun setCenter(center: MapLocation, animated: Boolean)

    /** Изменить масштабирование = [zoom] и установить центр на [mapLocation]
     */
    fun setCenterWithZoom(mapLocation: MapLocation, zoom: Float, animated: Boolean)

    /** Изменение направления просмотра карты
     */
    fun setBearing(bearing: Float, animated: Boolean)

    /** Увеличить зум на [delta]
     */
    fun zoomIn(delta: Float, animated: Boolean)

    /** Уменьшить зум на [delta]
     */
    fun zoomOut(delta: Float, animated: Boolean)

    /** Установить масштаб [zoom]
     */
    fun setZoom(zoom: Float, animated: Boolean)

    /** Установить цвет маркера текущей позиции в HEX
     */
   fun setCurrentLocationMarkerColor(hex: String)

    /**Установка ограничений зума
     */
    fun setMinMaxZoom(minZoom: Float, maxZoom: Float)

    /**Скрыть/показать маркер отображения текущей позиции
     */
    fun setCurrentLocationHidden(hidden: Boolean)

    /**Включить/Выключить режим вождения
     */
    fun setDriveMode(enabled: Boolean)

    /**Анимация перехода к новым координатам.
     */
    fun flyTo(latLon: LatLon, animated: Boolean, duration: Int? = null, cameraOptions: MapCameraOptions = MapCameraOptions())

    /**Добавить слой [layer] на карту
     */
    fun addLayer(layer: Layer)

    /**Добавить источник [mapDataSource] на карту
     */
    fun addMapDataSource(mapDataSource: MapDataSource)

    /**Добавить источники [sources] и слои [layers] на карту
     */
    fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<Layer>)

    /**Добавление кластера[cluster] на карту
     */
    fun addCluster(cluster: Cluster)

    /**Удалить кластер по id [id] с карты
     */
    fun removeCluster(id: String)

    /**Изменить стиль карты на [style]
    ```kotlin
    Пример
    mapController.changeStyle(object : MapStyle {
        override val name: String = "Свой стиль"
        override val styleLink: String = "https://styles.example/my_style_v1.0"
        override val styleData: String? = null
    })

    mapController.changeStyle(object : MapStyle {
        override val name: String = "Какой-то спец. стиль"
        override val styleLink: String? = null
        override val styleData: String = "{\n" +
            "  \"version\": 8,\n" +
            "  \"name\": \"Custom Style\",\n" +
            "  \"sources\": {},\n" +
            "  \"layers\": [{\n" +
            "    \"id\": \"background\",\n" +
            "    \"type\": \"background\",\n" +
            "    \"paint\": {\n" +
            "      \"background-color\": \"#EDEDED\"\n" +
            "    }\n" +
            "  }]\n" +
            "}"
    })
    ```
     */
    fun changeStyle(style: MapStyle)

    /**Удалить слой с id [layerId]
     */
    fun removeLayer(layerId: String)

    /**Удалить источник данных с id [sourceId]
     */
    fun removeSource(sourceId: String)

    /**Удалить все маркеры
     */
    fun removeAllMarkers()

    /** Включить/Выключить перемещения карты
     * @param[enabled] значение включения или выключения возможности перемещений карты
     */
    fun enableDragPan(enabled: Boolean)

    /** Включить/Выключить вращение карты
     * @param[enabled] значение включения или выключения возможности вращений, масштабирования карты
     */
    fun enableZoomRotate(enabled: Boolean)

    /**Добавление маркера
     * @param[marker] маркер, который добавляем на карту
     */
    fun addMarker(marker: MarkerEntity)

    /**Добавление списка маркеров
     * @param[markers] маркеры, которые добавляем на карту
     */
    fun addMarkers(markers: List<MarkerEntity>)

    /**Установить следующие отступы карты
     */
    fun setNextPadding(left: Double, top: Double, right: Double, bottom: Double)

    /**Слушатель нажатия на кластер
     * @param[onClickListener] - слушатель клика по кластеру
     */
    fun setOnClusterClickListener(onClickListener: (data: Cluster) -> Unit)

    /**Удалить слушатель нажатий на кластер
     */
    fun removeClusterClickListener()

    /**Слушатель нажатий на бордер карты
     * @param[onClickListener] - слушатель клика по бордеру
     */
    fun setOnMapClickListener(onClickListener: (lat: Double, lon: Double) -> Unit)

    /**Слушатель долгих нажатий на бордер карты
     * @param[onClickListener] - слушатель долгих нажатий на бордер карты
     */
    fun setOnMapLongClickListener(onClickListener: (lat: Double, lon: Double) -> Unit)

    /**Удалить слушатель нажатий на маркер
     */
    fun removeMarkerClickListener()

    /**Слушатель нажатий на маркери
     * @param[onClickListener] - слушатель клика по маркеру
     */
    fun setOnMarkerClickListener(onClickListener: (markerExternalId: String, markerId: String) -> Unit)

    /**Выставление границ картам, например, для зума по точкам
     * @param[northWest] - северо-запад,левый верхний угол
     * @param[southEast] - юго-восток,правый нижний угол
     * @param[animated] - флаг анимации
     */
    fun fitBounds(northWest: LatLon, southEast: LatLon, animated: Boolean)

    /**Удалить маркер с иконкой по id
     * @param[id] - идентификатор маркера который убираем с карты
     */
    fun removeMarker(id: String)

    /**Изменить позицию маркера [id] на [location]
     */
    fun moveMarker(id: String, location: MapLocation, animated: Boolean, duration: Double)

    /**Слушатель передвижений экрана
     * @param[onMapMoveListener] - слушатель передвижения экрана
     */
    fun setOnMapMoveListener(onMapMoveListener: (mapLocation: MapLocation, zoom: Float, zoomState: ZoomState) -> Unit)

    /**Удалить слушатель передвижений карты
     */
    fun removeOnMapMoveListener()

    /**Слушатель событий точек интереса, кликов на бордер, и.т.д
     * @param[listener] - слушатель событий
     */
    fun setMapCommonEventsListener(listener: (event: MapCommonEvents) -> Unit)

    /**Удалить слушатель событий точек интереса, кликов на бордер карты, и.т.д
     */
    fun removeMapCommonEventsListener()

    /**Слушатель событий ошибки
     * @param[onErrorListener] - слушатель событий ошибок
     */
    fun addOnErrorListener(onErrorListener: (event: SDKError) -> Unit)

    /**Слушатель изменений зума
     * @param[listener] - слушатель измненений зумов
     */
    fun setOnZoomChangedListener(listener: (state: ZoomState, zoom: Double) -> Unit)

    /**Удалить слушатель измненений зума
     */
    fun removeZoomChangedListener()

    /**Получение координат карты по переданным координатам экрана
     * @param[point] - точка на экране
     * @param[onResult] - колбек на получение ответа с координатами
     */
    fun getCoordinates(point: ScreenLocation, onResult: (ScreenLocation, LatLon) -> Unit)

    /**Получение координаты экрана по переданным координатам карты
     * @param[latLon] - широта,долгота
     * @param[onResult] - колбек на получение ответа с координатами
     */
    fun getScreenCoordinates(latLon: LatLon, onResult: (LatLon, ScreenLocation) -> Unit)

    /** Метод необходимо вызывать из метода activity's onCreate
     */
    fun onCreate(onMapReady: () -> Unit)

    /** Метод необходимо вызывать из активити, фрагмента onResume
     */
    fun onResume()

    /** Метод необходимо вызывать из активити, фрагмента onPause
     */
    fun onPause()

    /** Метод необходимо вызывать из активити, фрагмента onDestroy
     */
    fun onDestroy()

    /**Скрыть popup маркера [markerId]
     * @param[markerId] - идентификатор маркера, иконку которого перекрываем
     */
    fun hidePopUp(markerId: String)

    /**Показать popup с текстом [content] для маркера с [markerId]
     * @param[content] - контент, который будет показан в popup
     */
    fun showPopUp(markerId: String, content: String)
}

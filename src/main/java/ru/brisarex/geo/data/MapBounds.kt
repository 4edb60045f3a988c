package ru.brisarex.geo.data

typealias MapBounds = ru.brisarex.geo.mapssdk.map.webview.MapBounds

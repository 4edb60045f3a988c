// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// what a non-fatal crash report is about.
package com.vk.push.core.data.repository

enum class IssueKey {
    DEVICE_ID_ERROR,
    FILE_DATA_STORE_ERROR,
}

// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
package com.vk.push.core.remote.config.omicron.retriever

enum class RetrievalStatus { SUCCESS, NOT_MODIFIED, FAIL }

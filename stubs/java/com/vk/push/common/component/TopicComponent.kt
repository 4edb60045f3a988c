// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the SDK part that manages topic subscriptions (a component an ads provider binds to).
package com.vk.push.common.component

interface TopicComponent

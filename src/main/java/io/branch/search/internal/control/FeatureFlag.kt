package io.branch.search.internal.control

import kotlinx.serialization.Serializable

/** One feature's switch in the control object. */
@Serializable
internal data class FeatureFlag(val enabled: Boolean = true)

package io.branch.search.internal.control

import io.branch.search.FeatureFlagDefaults
import kotlinx.serialization.Serializable

/**
 * Model for the configuration control object.
 */
@Serializable
internal data class AllFeatures(
    val remote_search: FeatureFlag = FeatureFlagDefaults.defaultFeatureFlag(),
    val app_store_search: FeatureFlag = FeatureFlagDefaults.defaultFeatureFlag(),
    val query_hint: FeatureFlag = FeatureFlagDefaults.defaultFeatureFlag(),
    val auto_suggest: FeatureFlag = FeatureFlagDefaults.defaultFeatureFlag(),
    val analytics: FeatureFlag = FeatureFlagDefaults.defaultFeatureFlag()
)

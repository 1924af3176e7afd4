package com.pelveren.cloud.ota.task;

import com.pelveren.cloud.ota.entity.OTAUpdateInfo;
import com.pelveren.cloud.ota.entity.Result;
import com.google.gson.reflect.TypeToken;

// Captures the generic type of the update info response for Gson
class UpdateInfoResultType extends TypeToken<Result<OTAUpdateInfo>> {
}

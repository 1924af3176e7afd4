package com.pelveren.cloud.ota.task;

import com.pelveren.cloud.ota.entity.Result;
import com.pelveren.cloud.ota.entity.TokenData;
import com.google.gson.reflect.TypeToken;

// Captures the generic type of the token response for Gson
class TokenResultType extends TypeToken<Result<TokenData>> {
}

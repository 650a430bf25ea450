-- The main file of a Corona app that uses the cydeniaLib library and the three ad plugins.

local function print_event(event)
    local keys = {}
    for key in pairs(event) do keys[#keys + 1] = key end
    table.sort(keys)
    local fields = {}
    for _, key in ipairs(keys) do fields[#fields + 1] = key .. "=" .. tostring(event[key]) end
    print(table.concat(fields, " "))
end

local installed = cydeniaLib.packages({ "com.cydenia.bubbuschool", "com.google.android.webview" })
for name, is_installed in pairs(installed) do
    print("installed " .. name .. ": " .. tostring(is_installed))
end

local inmobi = require "plugin.cydenia.lib_ads.inmobi"
local superawesome = require "plugin.cydenia.lib_ads.superawesome"
local unityads = require "plugin.cydenia.lib_ads.unityads"

-- Each ad is shown as soon as its "loaded" event arrives.
Runtime:addEventListener("InMobiEvent", function(event)
    print_event(event)
    if event.status == "loaded" and event.type == "interstitial" then
        inmobi.show_interstitial("1001")
    elseif event.status == "loaded" and event.type == "rewardedVideo" then
        inmobi.show_video("1002")
    elseif event.status == "loaded" and event.type == "banner" then
        inmobi.hide_banner()
        inmobi.show_banner()
    end
end)

Runtime:addEventListener("SuperawesomeEvent", function(event)
    print_event(event)
    if event.status == "loaded" then
        if event.sub_type == "static" then
            superawesome.show_interstitial(event.placement_id)
        elseif event.type == "rewardedVideo" then
            superawesome.show_video(event.placement_id)
        else
            superawesome.show_skippable_video(event.placement_id)
        end
    end
end)

Runtime:addEventListener("UnityAdsEvent", function(event)
    print_event(event)
    if event.status == "loaded" and event.type == "interstitial" then
        unityads.show_skippable_video("video")
    elseif event.status == "loaded" and event.type == "rewardedVideo" then
        unityads.show_video("rewardedVideo")
    end
end)

Runtime:addEventListener("lib_ads_event", print_event)

inmobi.init("account-1", true, "1")
inmobi.load_interstitial("1001")
inmobi.load_video("1002")
inmobi.load_banner("1003", "bottom")

print("superawesome init: " .. tostring(superawesome.init()))
superawesome.check_webview()
superawesome.load_interstitial("2001")
superawesome.load_skippable_video("2002")
superawesome.load_video("2003")

print("unityads init: " .. tostring(unityads.init("3000", true, true, true)))
unityads.load_skippable_video("video")
unityads.load_video("rewardedVideo")

kony.automation.start("automation/replay.js", {});

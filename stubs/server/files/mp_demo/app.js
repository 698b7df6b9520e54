App({ onLaunch: function (options) {} });

Page({ data: { title: "演示小程序首页" } });
